/*
 * Robolectric tests that drive the SDK's pay flow from the game side and check what reaches the
 * stub platform server and what comes back through the pay callback. Each test logs in as a guest,
 * calls pay or consumeDiamond, picks a pay way in the pay type dialog, then waits for callback
 * codes, dialogs, toasts or started activities. The stub server records every call by path, and
 * PayRoutes reads and changes its orders. The codes and msgs lists are the state the tests share
 * with the callback, and the helpers poll them until the expected answers arrive.
 */
package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.alritra.gamecenter.android.third.AlriTraWcActivity;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamesdk.SdkTestCase;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PayRoutes;
import stubserver.PlatformServer;

public class PayJobsTest extends SdkTestCase {
    /**
     * Order and query paths on the stub server; tests both read the calls recorded for them and
     * swap their routes to force broken or refused replies.
     */
    private static final String ORDER = "/open/v4/pay/order";
    private static final String QUERY = "/open/v4/pay/order/query";

    @Rule
    public TestName name = new TestName();

    /**
     * Synchronized because the callback appends while waitFor's checks read the lists. Each test
     * reads them in arrival order, and clears codes before starting a second payment.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<String> msgs = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One shared callback for every pay call, so every answer lands in codes and msgs in order.
     */
    private final SDKCallBack.Pay pay = new SDKCallBack.Pay() {
        @Override
        public void callback(int code, String msg) {
            codes.add(code);
            msgs.add(msg);
        }
    };

    /**
     * Only the test whose method name starts with "weixin" sees WeChat as installed.
     * weChatMissingAnswersMinusOne starts with "weChat", and the wxWap and wxH5 tests start with
     * "wx", so all three get false.
     */
    @Override
    protected boolean weChatInstalled() {
        return name.getMethodName().startsWith("weixin");
    }

    @Test
    public void cardPayIsChargedOnOrderAndAnswersSuccessWithConsumemo() throws Exception {
        login();
        SDKAPI.getIns().pay("coin30", "300钻石", "2", pay, "game-42");
        AlertDialog card = choose("充值卡");
        enterCard(card, "1234567890123", "12345678");
        waitForCodes(0);

        // The first recorded order call carries the card fields and the product type. The card
        // amount sent for coin30 with "2" is expected to be "60".
        PlatformServer.Call order = server.callsTo(ORDER).get(0);
        assertEquals("1234567890123", order.param("card_number"));
        assertEquals("12345678", order.param("card_pwd"));
        assertEquals("CM", order.param("card_code"));
        assertEquals("60", order.param("card_amount"));
        assertEquals("alritra", order.param("alritra_channel"));
        assertEquals("CHARGE_DIRECT", order.param("productType"));
        assertFalse(card.isShowing());
        // The callback message is JSON whose result.consumemo ties the answer to the server's
        // order id and echoes the game's own app info.
        JSONObject memo = consumemo(msgs.get(0));
        assertEquals(PayRoutes.lastOrderId(server), memo.getString("orderId"));
        assertEquals("game-42", memo.getString("appInfo"));
        assertEquals("coin30", memo.getString("prodId"));
        assertEquals("60", memo.getString("prodPrice"));
        assertEquals("alritra.card", memo.getString("payType"));
        assertEquals(SDKWrapper.getInstance().getUid(), memo.getString("userId"));
    }

    @Test
    public void refusedCardShowsFailureThenTheChoiceAgain() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "game-42");
        AlertDialog card = choose("充值卡");
        // An empty password is stopped on the device: a toast appears, the card dialog stays open
        // and no order is sent.
        enterCard(card, "1234567890123", "");
        assertEquals("请输入充值卡卡号和密码", latestToast());
        assertTrue(card.isShowing());
        assertTrue(server.callsTo(ORDER).isEmpty());

        // A malformed password does reach the server, which refuses it with code 1. The failure
        // dialog's OK button then brings the pay type choice back.
        enterCard(card, "1234567890123", "12ab");
        waitForCodes(1);
        AlertDialog failed = latestDialog();
        assertTrue(shadowOf(failed).getMessage().toString().contains("充值卡密码格式错误"));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(payTypeChoice().isShowing());
    }

    @Test
    public void unionPayCancelIsReportedAndSuccessQueriesTheOrder() throws Exception {
        login();
        SDKAPI.getIns().pay("coin30", "300钻石", "1", pay, "g1");
        choose("银联支付");
        // The UnionPay activity gets a tn built from the order id. For an order id "ORabc" it is
        // "20" + "abc" + "0001" = "20abc0001".
        Intent started = started("com.unionpay.uppay.PAY");
        String orderId = PayRoutes.lastOrderId(server);
        assertEquals("20" + orderId.substring(2) + "0001", started.getStringExtra("tn"));
        // Request code 10 carries the UnionPay result. Cancel is reported at once, without
        // waiting, and the server order later moves to "cancel".
        SDKAPI.getIns().onActivityResult(10, Activity.RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        assertEquals(Arrays.asList(SDKCallBack.Pay.PAY_CODE_CANCEL), codes);
        waitForStatus(orderId, "cancel");

        codes.clear();
        SDKAPI.getIns().pay("coin30", "300钻石", "1", pay, "g2");
        choose("银联支付");
        started("com.unionpay.uppay.PAY");
        SDKAPI.getIns().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        paidAfterFirstQuery();
    }

    @Test
    public void orderQueryThatBreaksOrIsRefusedAnswersOnceAndStops() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("银联支付");
        started("com.unionpay.uppay.PAY");
        SDKAPI.getIns().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // A success result does not answer the game directly. First a waiting dialog appears while
        // the order is queried.
        waitFor("the waiting dialog", () -> latestDialog().isShowing()
                && shadowOf(latestDialog()).getMessage().toString().contains("支付结果确认中"));
        // Replacing the query route only now means the first polls may already have been answered
        // normally. The break must still end in a single timeout and a dismissed dialog.
        server.route(QUERY, call -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        waitForCodes(SDKCallBack.Pay.PAY_CODE_TIMEOUT);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        codes.clear();
        // This route stays in place for the second payment, so its first query already gets the
        // refusal.
        server.route(QUERY, call -> PlatformServer.result(1, "订单异常",
                new JSONObject().put("action", "fail").put("content", "请联系客服")));
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g2");
        choose("银联支付");
        started("com.unionpay.uppay.PAY");
        SDKAPI.getIns().onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        waitForCodes(SDKCallBack.Pay.PAY_CODE_FAILED);
        // Waiting three more seconds proves no later poll adds a second answer. waitForCodes alone
        // returns as soon as one code arrives.
        long later = System.currentTimeMillis() + 3000;
        waitFor("more polls", () -> System.currentTimeMillis() > later);
        assertEquals(Arrays.asList(SDKCallBack.Pay.PAY_CODE_FAILED), codes);
    }

    @Test
    public void unreadableOrderReplyShowsTheErrorAndABrokenOneAnswersFailed() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        // An empty JSON reply to the order shows the order-failed dialog in place of the card
        // dialog, and no callback code is asserted for it.
        server.route(ORDER, call -> PlatformServer.json(new JSONObject()));
        AlertDialog card = choose("充值卡");
        enterCard(card, "1234567890123", "12345678");
        waitFor("the error dialog", () -> latestDialog() != card);
        assertEquals("下单失败", shadowOf(latestDialog()).getMessage().toString());

        // A dropped connection on the order answers FAILED, closes the card dialog and shows the
        // network toast.
        server.route(ORDER, call -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g2");
        AlertDialog again = choose("充值卡");
        enterCard(again, "1234567890123", "12345678");
        waitForCodes(SDKCallBack.Pay.PAY_CODE_FAILED);
        assertFalse(again.isShowing());
        assertEquals("网络连接失败，请检查网络", latestToast());
    }

    @Test
    public void alipayUnpaidIsCancelledAndStatus9000QueriesTheOrder() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("支付宝");
        // With no result status set, the PayTask stub ends as a cancel. The order info handed to
        // it must name the server's order id as out_trade_no.
        waitForCodes(SDKCallBack.Pay.PAY_CODE_CANCEL);
        String orderId = PayRoutes.lastOrderId(server);
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"" + orderId + "\""));
        waitForStatus(orderId, "cancel");

        codes.clear();
        // With result status "9000", the Alipay path goes on to the order query like the UnionPay
        // success path.
        PayTask.setResultStatus("9000");
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g2");
        choose("支付宝");
        paidAfterFirstQuery();
    }

    @Test
    public void alipayFreeUnsignedSignsThroughPayTaskAndIsCancelled() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("支付宝免密支付");
        waitForCodes(SDKCallBack.Pay.PAY_CODE_CANCEL);
        String orderId = PayRoutes.lastOrderId(server);
        assertEquals("alifree", server.callsTo(ORDER).get(0).param("payType"));
        assertTrue(PayTask.lastOrderInfo.startsWith("alipays://"));
        assertTrue(PayTask.lastOrderInfo.contains(orderId));
        waitForStatus(orderId, "cancel");
    }

    @Test
    public void weixinAppPaySendsThePayReqOfTheOrder() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("微信支付");
        // The request is sent asynchronously, so the test polls until the WXAPIFactory stub has
        // recorded a PayReq.
        waitFor("the pay request", () -> WXAPIFactory.lastReq instanceof PayReq);
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("wx" + PayRoutes.lastOrderId(server), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(CWeiXin.getInstance().getPayTransaction(), req.extData);
        // Sending the request alone gives no answer to the game.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void wxWapOpensTheDeeplinkAndTheResumeQueryTimesOutAndCancels() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("微信WAP支付");
        // The WAP way first opens AlriTraWcActivity. Building it from the started intent lets the
        // test drive its lifecycle.
        ActivityController<AlriTraWcActivity> wc = Robolectric.buildActivity(AlriTraWcActivity.class,
                started(AlriTraWcActivity.class.getName())).setup();
        String orderId = PayRoutes.lastOrderId(server);
        Intent view = started(Intent.ACTION_VIEW);
        assertTrue(view.getDataString().contains("wx" + orderId));
        // Opening the deeplink does not query the order yet.
        assertTrue(server.callsTo(QUERY).isEmpty());

        // Returning to the activity finishes it and starts the query. The game then gets a cancel
        // followed by a timeout, in that order, and the order ends as "cancel".
        wc.pause().resume();
        assertTrue(wc.get().isFinishing());
        waitForCodes(SDKCallBack.Pay.PAY_CODE_CANCEL, SDKCallBack.Pay.PAY_CODE_TIMEOUT);
        assertFalse(server.callsTo(QUERY).isEmpty());
        waitForStatus(orderId, "cancel");
    }

    @Test
    public void wxH5LoadsTheServerPayPageInTheWebView() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("微信H5支付");
        AlriTraWcActivity wc = startedActivity(AlriTraWcActivity.class);
        WebView webView = (WebView) wc.findViewById("webview");
        // The H5 way loads the server's wxh5 request page for this order id, relative to
        // serverUrl.
        assertEquals(serverUrl + "open/ve/pay/wxh5/request?orderId=" + PayRoutes.lastOrderId(server),
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void consumeDiamondSendsItsProductTypeAndAnswersTheConsumption() throws Exception {
        login();
        SDKAPI.getIns().consumeDiamond("coin6", "60钻石", "1", pay, "g1");
        // consumeDiamond runs through the same card flow as pay.
        enterCard(choose("充值卡"), "1234567890124", "12345678");
        waitForCodes(0);
        // CONSUME_DIAMOND is sent on both the order call and the earlier pay types call.
        assertEquals("CONSUME_DIAMOND", server.callsTo(ORDER).get(0).param("productType"));
        assertEquals("CONSUME_DIAMOND", server.callsTo("/open/v4/pay/types").get(0).param("productType"));
        // Key name as the SDK writes it into consumemo.
        assertEquals("60", consumemo(msgs.get(0)).getString("consuconsumeCoinmeCoin"));
    }

    @Test
    public void payFailsAtOnceWithoutNetworkAndAnswersTheChoiceAndProductErrors() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network the pay answers TIMEOUT synchronously with a toast, before any
        // pay types request and even before login. The saved info is restored afterwards so the
        // rest of the test has a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        assertEquals(Arrays.asList(SDKCallBack.Pay.PAY_CODE_TIMEOUT), codes);
        assertEquals("网络异常", latestToast());
        assertTrue(server.callsTo("/open/v4/pay/types").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);

        login();
        codes.clear();
        // An unknown product id is answered FAILED, along with the product-missing dialog.
        SDKAPI.getIns().pay("nothing", "x", "1", pay, "g1");
        waitForCodes(SDKCallBack.Pay.PAY_CODE_FAILED);
        assertEquals("商品不存在", shadowOf(latestDialog()).getMessage().toString());

        codes.clear();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        // The negative button of the choice answers CANCEL without placing an order.
        payTypeChoice().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForCodes(SDKCallBack.Pay.PAY_CODE_CANCEL);
        assertTrue(server.callsTo(ORDER).isEmpty());
    }

    @Test
    public void weChatMissingAnswersMinusOne() throws Exception {
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "g1");
        choose("微信支付");
        waitForCodes(-1);
        assertEquals("没有安装微信客户端", msgs.get(0));
        assertEquals(null, WXAPIFactory.lastReq);
    }

    @Test
    public void cpModeAnswersOnceWithTheCpJsonWithoutQuerying() throws Exception {
        // With alritra_for_cp set, the answer's result uses the game's own order id ("game-42")
        // and skips the order query.
        setConfig("alritra_for_cp", "true");
        login();
        SDKAPI.getIns().pay("coin6", "60钻石", "1", pay, "game-42");
        enterCard(choose("充值卡"), "1234567890125", "12345678");
        waitForCodes(0);
        JSONObject result = new JSONObject(msgs.get(0)).getJSONObject("result");
        assertEquals("game-42", result.getString("orderId"));
        assertEquals("coin6", result.getString("prodId"));
        assertEquals("alritra.card", result.getString("payType"));
        assertTrue(server.callsTo(QUERY).isEmpty());
    }

    // ---- helpers ----

    private void login() throws Exception {
        // The guest login finishes asynchronously. A non-null uid marks it done.
        SDKAPI.getIns().thirdLogin(game, "tyGuest");
        waitFor("the guest login", () -> SDKWrapper.getInstance().getUid() != null);
    }

    /** Waits for the pay type choice of the product. */
    private AlertDialog payTypeChoice() throws Exception {
        // One-slot array so the lambda can hand the dialog out, since locals it captures must be
        // effectively final.
        final AlertDialog[] choice = new AlertDialog[1];
        waitFor("the pay types", () -> {
            AlertDialog d = latestDialog();
            // The pay types are loaded before the list is filled. An open dialog with an empty
            // list, such as a waiting one, is not the choice yet.
            if (d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() > 0) {
                choice[0] = d;
            }
            return choice[0] != null;
        });
        return choice[0];
    }

    /** Taps the pay way with this name in the choice; answers the dialog shown then. */
    private AlertDialog choose(String way) throws Exception {
        AlertDialog choice = payTypeChoice();
        List<CharSequence> items = Arrays.asList(shadowOf(choice).getItems());
        // The message lists the offered ways, so a missing pay way is easy to see.
        assertTrue(way + " in " + items, items.contains(way));
        shadowOf(choice).clickOnItem(items.indexOf(way));
        // Answers whatever dialog is latest after the tap, for example the card dialog; it is the
        // choice itself if no new dialog opened.
        return latestDialog();
    }

    /**
     * Finds the card fields by their view tags and submits with the positive button.
     */
    private void enterCard(AlertDialog card, String number, String pwd) {
        ((EditText) card.getWindow().getDecorView().findViewWithTag("card_account")).setText(number);
        ((EditText) card.getWindow().getDecorView().findViewWithTag("card_password")).setText(pwd);
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits only until enough codes have arrived, then asserts the exact list. Extra codes already
     * present fail the check, while codes arriving later are not seen.
     */
    private void waitForCodes(Integer... expected) throws Exception {
        waitFor("pay callbacks " + Arrays.toString(expected), () -> codes.size() >= expected.length);
        assertEquals(Arrays.asList(expected), codes);
    }

    /**
     * Polls the stub server's stored order until it reaches the status.
     */
    private void waitForStatus(String orderId, String status) throws Exception {
        waitFor("order " + status, () -> status.equals(PayRoutes.order(server, orderId).status));
    }

    /** The order is queried and stays "process" (a waiting dialog) until the host pays it. */
    private void paidAfterFirstQuery() throws Exception {
        waitFor("the waiting dialog", () -> latestDialog().isShowing()
                && shadowOf(latestDialog()).getMessage().toString().contains("支付结果确认中"));
        // While the order stays "process" the game gets no answer. Marking it paid on the server
        // lets the next poll answer 0 and close the waiting dialog.
        assertTrue(codes.isEmpty());
        PayRoutes.markPaid(server, PayRoutes.lastOrderId(server));
        waitForCodes(0);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /** The next started activity whose action or class is this name. */
    private Intent started(final String name) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(name + " to start", () -> {
            Intent next;
            // Drains the started-activity queue. Intents that do not match are consumed and lost,
            // so each call finds only activities started after the previous match.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (name.equals(next.getAction())
                        || (next.getComponent() != null && name.equals(next.getComponent().getClassName()))) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Extracts result.consumemo from a callback message and throws if either level is missing.
     */
    private static JSONObject consumemo(String msg) throws Exception {
        return new JSONObject(msg).getJSONObject("result").getJSONObject("consumemo");
    }
}
