// Stand-in for RxVolley's callback base class (com.kymjs.rxvolley.client.HttpCallback).
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {
    /** 请求成功（HTTP 2xx），t为响应体；主线程回调 */
    public void onSuccess(String t) {
    }

    /** 请求失败：errorNo为HTTP状态码，连接失败为-1；主线程回调 */
    public void onFailure(int errorNo, String strMsg) {
    }
}
