/*
 * Tests the game utility features that games reach by publishing EventBus events: saving and
 * reading user info, uploading head and life pictures, sending game parameters to a URL, and
 * WeChat shares. Answers come through one shared callback that adds "code msg" strings to answers,
 * and the answer helper waits for the nth entry. Uploads and requests hit the test server, while
 * shares are read back from WXAPIFactory.lastReq.
 */
package com.alritra.gamesdk.gameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;
import com.alritra.gamesdk.event.data.WeixinShareData;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.PlatformServer;

public class GameUtilShareTest extends SdkTestCase {

    /**
     * CopyOnWriteArrayList allows adds from a callback thread while the test thread polls its
     * size.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Each answer is the code, a space, and the message; for codes 0 and 1, substring(2) leaves
     * only the JSON message.
     */
    private final SDKCallBack.UserInfo callback = (code, msg) -> answers.add(code + " " + msg);

    @Override
    protected boolean weChatInstalled() {
        return true;
    }

    /** The player logs in as a guest. */
    private PlatformServer.User login() throws Exception {
        // Waits until the SDK holds a user id, then returns the server's record of that user so
        // stored fields can be checked.
        LoginManager.getInstance().guestLogin(game);
        waitFor("the login", () -> SDKWrapper.getInstance().getUid() != null);
        return server.users.get(SDKWrapper.getInstance().getUid());
    }

    private String answer(int count) throws Exception {
        // Answers are numbered from 1, so answer(3) waits for at least three entries and returns
        // the third.
        waitFor("answer " + count, () -> answers.size() >= count);
        return answers.get(count - 1);
    }

    private String picture(int width, int height) throws Exception {
        // Writes a blank ARGB_8888 bitmap of the given size as PNG into the cache directory and
        // returns its path.
        File file = new File(app.getCacheDir(), "p" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private GameUtilModel.PIC pic(String url, String path) {
        GameUtilModel.PIC pic = new GameUtilModel.PIC();
        pic.headURL = url;
        pic.headPath = path;
        pic.uploadCallBack = callback;
        return pic;
    }

    @Test
    public void userInfoIsStoredAndReadBackOnlyForALoggedInUser() throws Exception {
        GameUtilModel.USERINFO info = new GameUtilModel.USERINFO();
        info.name = "小明";
        info.address = "杭州";
        info.callback = callback;
        // Before any login the SDK must answer -1 with an error message.
        EventBus.publish(EventConsts.NET_SET_USERINFO, info);
        assertTrue(answer(1).startsWith("-1 ") && answer(1).contains("error"));

        PlatformServer.User user = login();
        EventBus.publish(EventConsts.NET_SET_USERINFO, info);
        assertTrue(answer(2).startsWith("0 "));
        assertEquals("杭州", user.info.get("address"));
        EventBus.publish(EventConsts.NET_GET_USERINFO, callback);
        // The third answer reads the info back; substring(2) strips the leading "0 ".
        JSONObject got = new JSONObject(answer(3).substring(2)).getJSONObject("result");
        assertEquals("小明", got.getString("name"));
        assertEquals(user.userId, got.getString("userId"));
    }

    @Test
    public void picturesAreUploadedAndAMissingLifePicAnswersOne() throws Exception {
        PlatformServer.User user = login();
        // A preset head picture is sent by URL only and stored on the server as headurl.
        EventBus.publish(EventConsts.NET_POST_PREHEAD, pic("http://pic.example/pre/3.png", null));
        assertTrue(answer(1).startsWith("0 "));
        assertEquals("http://pic.example/pre/3.png", user.info.get("headurl"));

        // A 300x300 local head picture must arrive as 128x128, and the file on disk is rewritten
        // at that size too.
        String head = picture(300, 300);
        EventBus.publish(EventConsts.NET_POST_NATIVE_HEAD, pic(null, head));
        JSONObject uploaded = new JSONObject(answer(2).substring(2)).getJSONObject("result");
        assertEquals(128, uploaded.getInt("width"));
        assertEquals(128, uploaded.getInt("height"));
        assertEquals(128, BitmapFactory.decodeFile(head).getWidth());

        // A life picture with neither URL nor path answers code 1.
        EventBus.publish(EventConsts.NET_POST_LIFE_PIC, pic(null, null));
        assertTrue(answer(3).startsWith("1 "));

        // a life picture's reply reaches its own caller, not the last head upload's
        final List<String> lifeAnswers = new CopyOnWriteArrayList<>();
        // An 800x600 picture with its own callback; the shared answers list must stay at three
        // entries.
        GameUtilModel.PIC life = pic(null, picture(800, 600));
        life.uploadCallBack = (code, msg) -> lifeAnswers.add(code + " " + msg);
        EventBus.publish(EventConsts.NET_POST_LIFE_PIC, life);
        waitFor("the life picture's answer", () -> !lifeAnswers.isEmpty());
        assertTrue(lifeAnswers.get(0).startsWith("0 "));
        assertEquals(3, answers.size());
    }

    @Test
    public void sendParamAnswersTheGamesUrlByGetAndPost() throws Exception {
        Bundle params = new Bundle();
        params.putString("score", "99");
        GameUtilModel.NETWORK get = new GameUtilModel.NETWORK();
        // The echo route answers with the HTTP method and the parameters it received.
        get.url = serverUrl + "game/echo";
        get.sendParams = params;
        get.callback = callback;
        EventBus.publish(EventConsts.NET_SEND_PARAM, get);
        JSONObject byGet = new JSONObject(answer(1).substring(2)).getJSONObject("result");
        assertEquals("GET", byGet.getString("method"));
        assertEquals("99", byGet.getJSONObject("params").getString("score"));

        // The same request object is sent again with only the method changed; with httpMethod
        // unset, the first request went by GET.
        get.httpMethod = "POST";
        EventBus.publish(EventConsts.NET_SEND_PARAM, get);
        JSONObject byPost = new JSONObject(answer(2).substring(2)).getJSONObject("result");
        assertEquals("POST", byPost.getString("method"));
        assertEquals("99", byPost.getJSONObject("params").getString("score"));

        // a failed request tries each backup in turn with its own method, and only the answer is heard
        Util.sendMsg("http://localhost:1/", params, new Util.RequestListener() {
            public void onComplete(String url, String response) {
                answers.add(url + " " + response);
            }

            public void onIOException(IOException e) {
                answers.add("failed " + e);
            }

            public void onFileNotFoundException(FileNotFoundException e) {
            }

            public void onMalformedURLException(MalformedURLException e) {
            }
        }, new ArrayList<>(Arrays.asList("http://localhost:1/second", serverUrl + "game/echo")), "POST");
        String backup = answer(3);
        assertTrue(backup, backup.startsWith(serverUrl + "game/echo "));
        // The part after the first space is the echo's JSON, which shows the backup was also sent
        // by POST.
        assertEquals("POST", new JSONObject(backup.substring(backup.indexOf(' ') + 1)).getJSONObject("result").getString("method"));
    }

    @Test
    public void weChatSharesCarryASmallThumbnailAndNeedAPicture() throws Exception {
        WeixinShareData.UrlData url = new WeixinShareData.UrlData();
        url.title = "来玩";
        url.url = "http://game.example/invite";
        // With no picture path the share must send nothing, so lastReq stays null.
        EventBus.publish(EventConsts.WEIXIN_SHARE_URL, url);
        assertNull(WXAPIFactory.lastReq);

        // With a 200x100 picture the URL share goes to the timeline scene and carries a thumbnail
        // no more than 48 pixels wide.
        url.picResPath = picture(200, 100);
        EventBus.publish(EventConsts.WEIXIN_SHARE_URL, url);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://game.example/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        byte[] thumb = req.message.thumbData;
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() <= 48);

        WeixinShareData.PicData shot = new WeixinShareData.PicData();
        shot.path = picture(100, 200);
        // Type 1 must send the picture to the session scene as an image object with the same small
        // thumbnail.
        shot.type = 1;
        EventBus.publish(EventConsts.WEIXIN_SHARE_PICTURE, shot);
        req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        thumb = req.message.thumbData;
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() <= 48);
    }
}
