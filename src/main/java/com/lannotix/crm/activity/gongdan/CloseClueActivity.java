/*
 * Shows the server page for closing leads inside a pull-to-refresh WebView. onCreate builds the
 * page URL from stored user values, serializes the "0016" permission entry, configures the inner
 * WebView and sets up pull-down refresh. Loading starts in onStart, so the page reloads every time
 * the activity comes back to the foreground. When a page finishes, the client ends the refresh
 * spinner, hides progress and passes permissions to the page. The page calls back through
 * "workorder" to show or hide progress, open a lead or work order detail screen, or force a
 * sign-out.
 */
package com.lannotix.crm.activity.gongdan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;
import com.lannotix.crm.activity.LoginActivity;
import com.lannotix.crm.activity.xiansuo.ClueDetailActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;
import com.lannotix.crm.network.URL;
import com.lannotix.crm.utils.InitRefreshView;
import com.lannotix.crm.utils.Message2PermissionBean;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;
import com.lannotix.crm.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

public class CloseClueActivity extends AppCompatActivity {
    @Bind(R.id.close_clue_back)
    ImageView imgback;
    @Bind(R.id.close_clue_web)
    PullToRefreshWebView refreshWebView ;
    private CustomProgressDialog progressDialog;
    private String uid,url,info,json;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_clue);
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        uid= (String) SPUserInfoUtil.get(this,"Uid","");
        info= (String) SPUserInfoUtil.get(this,"paras","");
        // Unlike the withdraw screen, this URL carries no work id. Values are concatenated without
        // encoding.
        url= URL.KEFU_CLOSETRAIL+"?uid="+uid+"&source=2&paras="+info;
        progressDialog=new CustomProgressDialog(this,R.drawable.frame);
        progressDialog.setCanceledOnTouchOutside(false);
        //权限判断
        List<PermissionBean.MessageBean.AntcheBean> permissionBeanList= Message2PermissionBean.readPermissionList();
        // Picks the first entry with series "0016", as in ChehuiActivity. json stays null when
        // there is none, and GetPower is then skipped.
        for(int i=0;i<permissionBeanList.size();i++){
            String series=permissionBeanList.get(i).getSeries();
            if("0016".equals(series)){
                PermissionBean.MessageBean.AntcheBean antcheBean=permissionBeanList.get(i);
                Type type=new TypeToken<PermissionBean.MessageBean.AntcheBean>(){}.getType();
                Gson gson=new Gson();
                json=gson.toJson(antcheBean,type);
                break;
            }
        }
        //创建webview
        webView=refreshWebView.getRefreshableView();
        // These settings apply to the WebView inside the pull-to-refresh wrapper, which is the one
        // that loads pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //刷新
        onRefresh();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same routing as ChehuiActivity. URLs on the URL.GONGDAN host stay here and all
                // others go to an outside app. A missing handler is only logged.
                if (Uri.parse(URL.GONGDAN).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(progressDialog!=null){
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The refresh indicator is ended on every finished page, whether the load came
                // from a pull, from onStart or from a link.
                webView.loadUrl("javascript:workorder.show(document.body.innerHTML);");
                if (refreshWebView!=null){
                    refreshWebView.onRefreshComplete();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(json!=null){
                    webView.loadUrl("javascript:GetPower('"+json+"')");
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ends the pull indicator and shows a refresh-failed toast. On newer Android
                // versions this callback also fires for failed sub-resources, so a good page can
                // still show the toast.
                if (refreshWebView!=null){
                    refreshWebView.onRefreshComplete();
                    ToastUtil.contantShow(CloseClueActivity.this,"刷新失败");
                }
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JavascriptInterface(),"workorder");

    }
    /**
     * Only configures the wrapper and does not load anything. Only pulling down from the top
     * triggers a refresh, so the pull-up handler stays empty.
     */
    public void onRefresh(){

        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        InitRefreshView.initRefreshViewLabel(refreshWebView);
        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WebView> pullToRefreshBase) {
                // Reloads the starting list URL and not the current page. A pull after following a
                // link returns to the list.
                webView.loadUrl(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
            }
        });
    }

    @OnClick(R.id.close_clue_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_clue_back:
                finish();
                break;
        }
    }

    class JavascriptInterface{
        @android.webkit.JavascriptInterface
        public void Saveing(String value){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }
            });
        }
        @android.webkit.JavascriptInterface
        public void SaveError(String value){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
        @android.webkit.JavascriptInterface
        public void ShowDetail(int clueId,String type,String mobile){
            Intent intent;
            if (type.equals("0")){
                intent=new Intent(CloseClueActivity.this,ClueDetailActivity.class);
                intent.putExtra("clueId",clueId+"");
                intent.putExtra("mobile",mobile);
                intent.putExtra("isfromorder",true);
            }else {
                intent = new Intent(CloseClueActivity.this, KefuXiangqingActivity.class);
                intent.putExtra("workId", clueId + "");
                intent.putExtra("flag",Integer.parseInt(type));
                intent.putExtra("mobile", mobile);
            }
            startActivity(intent);
        }
        @android.webkit.JavascriptInterface
        public void show(String data) {
            // Same forced sign-out as ChehuiActivity: clear stored data, exit, and open login in a
            // new task.
            if(data.equals("signout")){
                SPUserInfoUtil.clear(MyApplication.context);
                MyApplication.getInstance().exit();
                final Intent intent = new Intent(MyApplication.context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
                ToastUtil.contantShow(MyApplication.context,"您的账户已在其它设备登录");
            }
        }
    }
    @Override
    protected void onStart() {
        // onStart runs right after onCreate and after every return, such as from a detail screen.
        // That makes this the first page load and also a reload on each return.
        super.onStart();
        webView.loadUrl(url);
    }
    @Override
    protected void onDestroy() {
        // Cancels the dialog and sets it to null so that later page callbacks, which check for
        // null, do nothing.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
