/*
 * A WebView client for the payment page. A navigation to a URL that starts with neither "http:"
 * nor "https:" is cancelled in the WebView. It is sent instead as a browsable ACTION_VIEW intent
 * through the owning activity, so an installed app can handle that scheme; web URLs load as usual.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AlriTraWcWebViewClient extends WebViewClient {
    private Activity act;
    private String weixinSchema = null;

    public AlriTraWcWebViewClient(Activity act) {
        this.act = act;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 拦截微信跳转url。如果是微信跳转url则启动一个activity
        boolean isWxSchema = false;

        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            isWxSchema = true;
            // The intent is started on a new thread, and a failure there is only printed.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        act.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Returning true stops the WebView from loading the non-web URL itself.
        return isWxSchema;
    }


}
