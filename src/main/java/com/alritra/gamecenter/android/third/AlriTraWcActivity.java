/*
 * Starts a payment by opening a link. pay() packs the URL and pay type into an Intent that
 * launches this activity, and init reads them back. For type "wxh5" the link loads in the layout's
 * "webview" with JavaScript on and an AlriTraWcWebViewClient handling navigation; any other type
 * is handed to the system as an ACTION_VIEW intent. The initResume flag lets the first onResume
 * after init pass. The next resume, when the user comes back from the opened page or app, reports
 * to WeixinWap's resume callback and closes the activity.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alritra.gamesdk.activity.AlriTraBaseActivity;
import com.alritra.gamesdk.util.SDKLog;

/**
 * 用户打开链接，拉起H5，进行支付的方式。
 */
public class AlriTraWcActivity extends AlriTraBaseActivity {
    private static final String KEY_URL = "url";
    private static final String PAY_TYPE = "paytype";

    private String url = null;
    public String paytype = null;
    /**
     * True from init until the first onResume; once cleared, any later onResume ends the activity.
     */
    private boolean initResume = true;
    /**
     * The extras are written under KEY_URL and PAY_TYPE, the same keys init looks up.
     */
    public static void pay(Context context, String url, String paytype){
        Bundle data = new Bundle();
        data.putString(KEY_URL,url);
        data.putString(PAY_TYPE,paytype);
        Intent wxWap = new Intent(context,AlriTraWcActivity.class);
        wxWap.putExtras(data);
        context.startActivity(wxWap);
    }
    @Override
    protected void setupComponent() {

    }

    @Override
    protected void freeComponent() {

    }
    /**
     * 读取支付链接，wxh5类型在内置WebView中打开，其他类型交给系统处理
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState){
        initResume = true;
        Intent intent=this.getIntent();
        if(intent!=null){
            Bundle extras=intent.getExtras();
            if(extras!=null){
                if(extras.containsKey(KEY_URL)){
                    url=extras.getString(KEY_URL);
                }
                if(extras.containsKey(PAY_TYPE)){
                    paytype=extras.getString(PAY_TYPE);
                }
            }
        }
        // A missing or empty URL only logs an error; no page or app is opened.
        if (!TextUtils.isEmpty(url) ) {
                if("wxh5".equals(paytype)){
                    WebView webView = (WebView) findViewById("webview");
                    // If the layout has no view named "webview", nothing is loaded for the wxh5
                    // type.
                    if (webView != null) {
                        paytype = null;
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webView.setWebViewClient(new AlriTraWcWebViewClient(this));
                        webView.loadUrl(url);
                        url = null;
                    }
                }else {
                    try {
                        Intent viewIntent = new Intent();
                        viewIntent.setData(Uri.parse(url));
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        startActivity(viewIntent);
                    } catch (Exception e) {
                        // Starting the viewer fails, for example, when no installed app handles
                        // the URL. The exception then goes to the resume callback (or is logged)
                        // and the activity closes at once.
                        if (WeixinWap.getIns().getResumeCallback() != null) {
                            WeixinWap.getIns().getResumeCallback().onException(e);
                        } else {
                            SDKLog.e("wx wap pay callback == null");
                        }
                        finish();
                    }

            }
        } else {
            SDKLog.e("wx wap pay url == "+url);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows init and only clears the flag; a later resume means the user
        // came back, so the callback runs before finish.
        if (!initResume) {
            if (WeixinWap.getIns().getResumeCallback() != null) {
                WeixinWap.getIns().getResumeCallback().onResume();
            } else {
                SDKLog.e("wx wap pay callback == null");
            }
            finish();
        }else{
            initResume = false;
        }
    }
    @Override
    public int getContentLayoutId() {
        return getLayoutId("activity_empty");
    }
}
