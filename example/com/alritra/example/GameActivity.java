/*
 * A minimal game screen that starts the SDK in onCreate and exposes login, pay, share and exit
 * actions for a driver to call. It also forwards resume, pause and activity results to SDKAPI.
 * Every SDK callback, and the share step, appends a line to answers through print, and the test
 * reads that list.
 */
package com.alritra.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.data.WeixinShareData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A short game: joins the SDK as a game does and prints every answer it gets.
 * The server url comes in the intent extra "server"; a shipped game leaves it to the config.
 */
public class GameActivity extends Activity {
    /** What the SDK answered, in order. */
    public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records the line in order and echoes it to stdout; answers is a synchronized list, so the
     * test's polling loop can read it while callbacks add to it.
     */
    private void print(String answer) {
        answers.add(answer);
        System.out.println(answer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client id comes from the packaged config and the server url from the intent, so a
        // missing extra passes null on to init.
        String clientId = SDKWrapper.getInstance().getStringData("alritra_clientId");
        SDKAPI.getIns().init(this, 6, clientId, getIntent().getStringExtra("server"));
    }

    public void login() {
        SDKAPI.getIns().login(new SDKCallBack.Login() {
            @Override
            public void callback(int code, String msg) {
                print("login answered " + code + ": " + msg);
            }
        });
    }

    public void buyDiamonds() {
        // The last argument is the game's own order id. The result code arrives later through the
        // callback, not as a return value.
        SDKAPI.getIns().pay("coin6", "60钻石", "1", new SDKCallBack.Pay() {
            @Override
            public void callback(int code, String msg) {
                print("pay answered " + code + ": " + msg);
            }
        }, "example-order-1");
    }

    public void shareLink(String picturePath) {
        WeixinShareData.UrlData data = new WeixinShareData.UrlData();
        data.title = "一起来玩";
        data.des = "我在玩这个游戏";
        data.url = "http://game.example/invite";
        data.picResPath = picturePath;
        data.type = 1;
        EventBus.publish(EventConsts.WEIXIN_SHARE_URL, data);
        // Printed right after publishing, so this line only says the event went out, not that a
        // share took place.
        print("share link sent to WeChat");
    }

    public void quit() {
        SDKAPI.getIns().exit(new SDKCallBack.Exit() {
            @Override
            public void callback(int code) {
                print("exit answered " + code);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAPI.getIns().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears about the pause before the activity's own onPause, the reverse of
        // onResume, where super runs first.
        SDKAPI.getIns().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKAPI.getIns().onActivityResult(requestCode, resultCode, data);
    }
}
