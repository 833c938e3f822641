package com.alritra.gamesdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.feed.FeedManager;
import com.alritra.gamesdk.notify.model.PushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.PlatformServer;

public class PushFeedTest extends SdkTestCase {

    @Test
    public void messageWithoutObserverIsKeptAndDeliveredOnce() {
        PushMessage msg = new PushMessage();
        msg.alert = "签到奖励";
        msg.typushid = "p1";
        msg.payload = "{\"gift\":3}";
        msg.state = 2;
        TYPushManager push = TYPushManager.getInstance();
        // No observer is set yet, so this message has to be held until one is.
        push.onReceivePushMsg(msg);

        final List<String> got = new ArrayList<>();
        TYPushManager.TYPushObserver observer = (alert, id, payload, state) ->
                got.addAll(Arrays.asList(alert, id, payload, String.valueOf(state)));
        push.setObserver(observer);
        // Setting the same observer a second time must not deliver the held message again, so
        // `got` still holds exactly four values.
        push.setObserver(observer);
        assertEquals(Arrays.asList("签到奖励", "p1", "{\"gift\":3}", "2"), got);

        msg.alert = "新消息";
        // Once an observer is set, a new message goes straight to it and is appended after the
        // first four values, so its alert is at index 4.
        push.onReceivePushMsg(msg);
        assertEquals("新消息", got.get(4));
    }

    @Test
    public void tokenIsPostedAndStoredPerSource() throws Exception {
        TYPushManager.getInstance().savePushToken(app, "tok-42", "xiaomi", "6");
        // The post does not happen before savePushToken returns, so the test polls until the
        // server has seen exactly one call.
        waitFor("the token", () -> server.callsTo("/open/ve/push/token").size() == 1);
        PlatformServer.Call call = server.callsTo("/open/ve/push/token").get(0);
        assertEquals("POST", call.request.getMethod());
        assertEquals("tok-42", call.param("token"));
        assertEquals("xiaomi", call.param("pushFrom"));
        assertEquals("6", call.param("appId"));
        // The token is also kept locally under the key "push.token." plus the push source, so each
        // source has its own entry.
        assertEquals("tok-42", app.getSharedPreferences("com.alritra.sdk", Context.MODE_PRIVATE)
                .getString("push.token.xiaomi", null));
    }

    @Test
    public void feedbackReportsOnlyMessagesWithAnId() throws Exception {
        // An empty id must produce no report.
        TYPushManager.getInstance().feedback("", TYPushManager.ACTION_CLICK);
        TYPushManager.getInstance().feedback("p7", TYPushManager.ACTION_CLICK);
        waitFor("the report", () -> server.callsTo("/clog/report").size() == 1);
        // The pause gives a stray report for the empty id time to arrive, so the count check below
        // would catch it.
        Thread.sleep(100);
        assertEquals(1, server.callsTo("/clog/report").size());
        PlatformServer.Call call = server.callsTo("/clog/report").get(0);
        // The action goes in "feedBackUrl" and the message id in "params".
        assertEquals("click", call.param("feedBackUrl"));
        assertEquals("p7", call.param("params"));
        assertEquals("6", call.param("appId"));
    }

    @Test
    public void startWorkIsNeededOncePerVersion() {
        assertTrue(TYPushManager.checkNeedStartWork(app));
        // A second call within the same app version answers false.
        assertFalse(TYPushManager.checkNeedStartWork(app));
    }

    @Test
    public void feedBackAnswersTheReportEndpoint() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("event", "open");
        bundle.putInt("level", 3);
        // A null URL selects the default report endpoint, and the server echoes the bundle under
        // "report". The int level 3 comes back as the string "3".
        JSONObject byDefault = FeedManager.getInstance().feedBack(null, bundle).toBlocking().single();
        assertEquals("1", byDefault.getJSONObject("result").getString("ok"));
        assertEquals("3", byDefault.getJSONObject("result").getJSONObject("report").getString("level"));

        // An explicit URL to the same endpoint with an empty bundle is answered with ok "0". Both
        // calls reach /clog/report, hence the count of 2.
        JSONObject other = FeedManager.getInstance().feedBack(serverUrl + "clog/report", new Bundle())
                .toBlocking().single();
        assertEquals("0", other.getJSONObject("result").getString("ok"));
        assertEquals(2, server.callsTo("/clog/report").size());
    }
}
