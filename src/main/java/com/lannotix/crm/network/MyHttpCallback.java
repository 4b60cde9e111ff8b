/*
 * Adapts RxVolley's HttpCallback: each success body is parsed once to read its state text and is
 * then passed on whole, and failures pass straight through.
 */
package com.lannotix.crm.network;

import com.kymjs.rxvolley.client.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调：state为返回体中"state"字段的文本（非JSON时为"false"），body为完整返回体
 */
public abstract class MyHttpCallback extends HttpCallback {

    public abstract void requestSuccess(String state, String body);

    public abstract void requestFailure(int errorNo, String strMsg);

    @Override
    public void onSuccess(String t) {
        String state;
        try {
            // Example: {"state":"true"} gives "true"; a JSON object without state, or a body that
            // is not JSON, gives "false".
            state = new JSONObject(t).optString("state", "false");
        } catch (JSONException e) {
            state = "false";
        }
        requestSuccess(state, t);
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        requestFailure(errorNo, strMsg);
    }
}
