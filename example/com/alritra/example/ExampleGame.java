/*
 * Drives the example game through a whole session under Robolectric against a local
 * PlatformServer: guest login, a prepaid-card payment, a link share and an exit. Each step calls a
 * GameActivity method, pumps the main looper, then finds the screen or dialog the SDK opened and
 * clicks through it. After that it waits for GameActivity.answers to grow. That list is the only
 * result checked, and the steps fix its order: login at index 0, pay at 1, share at 2 and exit at
 * 3.
 */
package com.alritra.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.login.activity.AlriTraPreLoginAct;
import com.alritra.gamesdk.util.PicUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PlatformServer;

/**
 * Runs the example game against the stand-in server and plays its user:
 * logs in as a guest, pays 6 yuan with a prepaid card, shares a link and quits.
 * Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private GameActivity game;

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer();
        String url = server.start();
        System.out.println("stand-in server at " + url);

        // the player has WeChat, so the game can share
        Application app = RuntimeEnvironment.getApplication();
        // Registers an installed package record with Robolectric's package manager before the SDK
        // starts, so any code that checks for that package finds it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        // what the game's Application.onCreate does
        SDKAPI.getIns().onApplicationCreate(app);
        // setup() runs onCreate, onStart and onResume, so the SDK's init and resume hooks have run
        // before login is called.
        game = Robolectric.buildActivity(GameActivity.class,
                new Intent(app, GameActivity.class).putExtra("server", url)).setup().get();

        game.login();
        Intent loginWays = null;
        // Robolectric records started activities instead of launching them. The loop idles, with
        // no time limit, until the login screen's intent appears, and the screen is then built by
        // hand from that intent.
        while (loginWays == null) {
            idle();
            loginWays = shadowOf(app).getNextStartedActivity();
        }
        AlriTraPreLoginAct ways = Robolectric.buildActivity(AlriTraPreLoginAct.class, loginWays).setup().get();
        LinearLayout buttons = (LinearLayout) ways.findViewById("alritra_login_ways");
        // Clicks every button in the login-ways row whose text equals that label; if none matches,
        // the wait below just runs out.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button way = (Button) buttons.getChildAt(i);
            if ("游客登录".contentEquals(way.getText())) {
                way.performClick();
            }
        }
        waitForAnswers(1);

        game.buyDiamonds();
        AlertDialog choice = null;
        // Polls until the latest dialog is one that has list items, so a dialog without items is
        // not mistaken for the payment chooser.
        while (choice == null || shadowOf(choice).getItems() == null) {
            idle();
            choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        // Picking the prepaid-card item opens a form dialog, and its fields are then found by tag.
        shadowOf(choice).clickOnItem(Arrays.asList(shadowOf(choice).getItems()).indexOf("充值卡"));
        AlertDialog card = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View form = card.getWindow().getDecorView();
        ((EditText) form.findViewWithTag("card_account")).setText("1234567890123");
        ((EditText) form.findViewWithTag("card_password")).setText("12345678");
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAnswers(2);

        File picture = new File(app.getCacheDir(), "invite.png");
        PicUtils.SaveBMFile(picture.getPath(), Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        game.shareLink(picture.getPath());

        game.quit();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four answers are awaited because the share step adds its own line at index 2.
        waitForAnswers(4);
        server.shutdown();

        assertTrue(game.answers.get(0).startsWith("login answered 0"));
        assertTrue(game.answers.get(1).startsWith("pay answered 0"));
        assertTrue(game.answers.get(3).equals("exit answered 0"));
    }

    /**
     * Runs queued main-looper work, then sleeps briefly so background threads, such as network
     * calls, can post their results.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Gives up after ten seconds without failing; a missing answer then shows up as an error in
     * the asserts at the end of play.
     */
    private void waitForAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (game.answers.size() < count && System.currentTimeMillis() < end) {
            idle();
        }
    }
}
