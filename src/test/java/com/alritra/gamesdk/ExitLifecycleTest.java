/*
 * Tests the SDK's exit and activity-lifecycle entry points on SDKAPI against the startup from
 * SdkTestCase. Most checks subscribe to EventBus keys through record and compare the key and data
 * pairs each call publishes, in order. Other checks read results through exit callbacks, an
 * SDKLife registered with LifeSDKs, the push observer and the user-action callback.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.push.TYPushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExitLifecycleTest extends SdkTestCase {

    /** Records every event published on the given keys, as "KEY" and its data. */
    private List<Object> record(String... keys) {
        // Entries come in pairs, key then data, so a size of 2 means exactly one event was
        // published and index 1 holds its data.
        final List<Object> seen = new ArrayList<>();
        for (final String key : keys) {
            EventBus.subscribe(key, new EventHandler<Object>() {
                @Override
                public void call(Object data) {
                    seen.add(key);
                    seen.add(data);
                }
            });
        }
        return seen;
    }

    @Test
    public void exitDialogAnswersTheTappedButtonAndFinalExitIsPublished() {
        final List<Integer> codes = new ArrayList<>();
        // Tapping the positive button must answer EXIT_CODE_DONE, which is the first entry of the
        // expected list below.
        SDKAPI.getIns().exit(codes::add);
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the dialog has been dismissed before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The channel form of exit and a plain exit dismissed by cancel() must both answer
        // EXIT_CODE_CANCEL, which gives the expected order DONE, CANCEL, CANCEL.
        SDKAPI.getIns().exit("weixin", codes::add);
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SDKAPI.getIns().exit(codes::add);
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SDKCallBack.Exit.EXIT_CODE_DONE, SDKCallBack.Exit.EXIT_CODE_CANCEL,
                SDKCallBack.Exit.EXIT_CODE_CANCEL), codes);

        // Subscribing only now keeps the exit dialogs above out of the record, so the two entries
        // come from finalExit alone.
        List<Object> seen = record("THIRD_SDK_EXIT_FINALLY");
        SDKAPI.getIns().finalExit("weixin");
        assertEquals(2, seen.size());
        assertTrue(seen.get(1) instanceof LoginEventData.Login);
    }

    @Test
    public void lifecycleCallsPublishTheirEventsAndResultsReachLifeSdks() {
        // The expected list shows each lifecycle call publishing once on its own key, with the
        // activity or intent it was given, in call order. onActivityResult adds nothing here; its
        // result is checked through LifeSDKs instead.
        List<Object> seen = record("ACTIVITY_START", "ACTIVITY_RESUME", "ACTIVITY_PAUSE", "ACTIVITY_STOP",
                "ACTIVITY_NEW_INTENT", "ACTIVITY_BACK_PRESSED", "LAUNCHER_ACTIVITY_CREATE",
                "LAUNCHER_ACTIVITY_NEW_INTENT", "LAUNCHER_RESUME", "ACTIVITY_DESTROY");
        final List<GameEventData.ActivityResult> results = new ArrayList<>();
        // The registered SDKLife collects every ActivityResult the SDK forwards, so exactly one
        // entry proves onActivityResult reached it once.
        LifeSDKs.get().regist(new SDKLife() {
            public void onResume(Activity activity) {
            }

            public void onPause(Activity activity) {
            }

            public void onActivityResult(GameEventData.ActivityResult result) {
                results.add(result);
            }
        });
        Intent intent = new Intent("game.open");
        SDKAPI sdk = SDKAPI.getIns();
        sdk.onActivityStart(game);
        sdk.onActivityResume(game);
        sdk.onActivityPause(game);
        sdk.onActivityStop(game);
        sdk.onNewIntent(intent);
        sdk.onBackPressed(game);
        sdk.onLauncherActivityCreate(game);
        sdk.onLauncherNewIntent(intent);
        sdk.onLauncherResume(game);
        sdk.onActivityResult(7, Activity.RESULT_OK, intent);
        sdk.onActivityDestroy(game);
        assertEquals(Arrays.asList("ACTIVITY_START", game, "ACTIVITY_RESUME", game, "ACTIVITY_PAUSE", game,
                "ACTIVITY_STOP", game, "ACTIVITY_NEW_INTENT", intent, "ACTIVITY_BACK_PRESSED", game,
                "LAUNCHER_ACTIVITY_CREATE", game, "LAUNCHER_ACTIVITY_NEW_INTENT", intent, "LAUNCHER_RESUME", game,
                "ACTIVITY_DESTROY", game), seen);
        assertEquals(1, results.size());
        assertEquals(7, results.get(0).requestCode);
        assertEquals(Activity.RESULT_OK, results.get(0).resultCode);
        assertSame(intent, results.get(0).data);
    }

    @Test
    public void restartWithPushExtrasKeepsTheMessageForTheObserver() {
        // A launch intent as a push notice would carry it: the alert text, the push id and the
        // JSON payload.
        Intent fromNotice = new Intent().putExtra("alert", "新活动").putExtra("typushid", "p9")
                .putExtra("payload", "{\"act\":1}");
        Activity restarted = Robolectric.buildActivity(Activity.class, fromNotice).setup().get();
        // The observer is set only after the restart, so the message read from the intent must be
        // kept and handed over when an observer arrives; the last value "3" is the state the test
        // requires.
        SDKAPI.getIns().onActivityRestart(restarted);

        final List<String> got = new ArrayList<>();
        TYPushManager.getInstance().setObserver((alert, id, payload, state) ->
                got.addAll(Arrays.asList(alert, id, payload, String.valueOf(state))));
        assertEquals(Arrays.asList("新活动", "p9", "{\"act\":1}", "3"), got);
    }

    @Test
    public void activityStartedToExitGameAnswersExit() {
        final List<Integer> actions = new ArrayList<>();
        // Throwing ends onActivityCreate at the point the SDK answers the game, so the test can
        // inspect the result without the process ending.
        SDKCallBacks.getIns().setUserAction(code -> {
            actions.add(code);
            // The SDK ends the process right after this answer; the test stops here.
            throw new IllegalStateException("exit");
        });
        Activity exiting = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("ExitGame", true)).setup().get();
        // Recording starts after the activity is built, so only onActivityCreate itself could add
        // entries; the empty list shows nothing on ACTIVITY_CREATE was published before the exit
        // answer.
        List<Object> seen = record("ACTIVITY_CREATE");
        try {
            SDKAPI.getIns().onActivityCreate(exiting);
            // fail throws an AssertionError, which the catch below does not take, so the test
            // fails when no exit answer arrives.
            fail("the game was not told to exit");
        } catch (IllegalStateException expected) {
            assertEquals(Arrays.asList(SDKCallBack.UserAction.USER_ACTION_CODE_EXIT), actions);
        }
        assertTrue(seen.isEmpty());
    }

    @Test
    public void extendAndFloatWindowCallsReachTheirSubscribers() {
        List<Object> seen = record("THIRD_EXTEND_INTERFACE", "VIEW_FLOAT_WIN_SHOW", "VIEW_FLOAT_WIN_HIDE");
        // A no-op callback whose identity is checked against the data the event carries.
        SDKCallBack.Extend callback = (code, msg) -> { };
        SDKAPI.getIns().thirdExtend("{\"cmd\":\"rank\"}", callback);
        SDKAPI.getIns().showFloatWin();
        SDKAPI.getIns().hideFloatWin();
        // Index 1 is the data of the first recorded event, THIRD_EXTEND_INTERFACE; the
        // float-window events that follow carry null data, at indices 2 to 5.
        LoginEventData.Login data = (LoginEventData.Login) seen.get(1);
        assertEquals("{\"cmd\":\"rank\"}", data.thirdExtendInfo);
        assertSame(callback, data.extend);
        assertEquals(Arrays.asList("VIEW_FLOAT_WIN_SHOW", null, "VIEW_FLOAT_WIN_HIDE", null), seen.subList(2, 6));
    }
}
