/*
 * Carries one payment from a PAY_BEGIN event to the point where a pay SDK places the order.
 * beginPay stores the game's callback and asks the server for the product's pay types.
 * onPayTypesBack records a usable reply as the current payment, and showPayTypes lets the user
 * choose. choosePayType hands the PayData to the SDK registered under that name, first collecting
 * card details for the card type. The singleton holds the current PayData, its pay types and the
 * dialogs it opened, so closeDialogInStackIfNeeded and payFailed act only on that payment.
 */
package com.alritra.gamesdk.pay;

import android.app.Dialog;
import android.text.TextUtils;

import com.alritra.gamecenter.android.thirdSDK.SDKPay;
import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.event.data.PayEventData.PayData;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.response.PayTypeResult;
import com.alritra.gamesdk.pay.network.PayNetMsgCenter;
import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 支付入口: 收到 PAY_BEGIN 后向服务器取商品的支付方式, 让用户选择, 再交给对应的支付 SDK 下单
 */
public class PayManager {
    /**
     * The only pay type name that needs card details before ordering; every other name goes
     * straight to its SDK.
     */
    private static final String CARD = "alritra.card";

    /**
     * Created on the first getIns call.
     */
    private static PayManager ins = null;
    /**
     * Guards the PAY_BEGIN subscription so repeated init calls never register a second handler,
     * which would start every payment twice.
     */
    private boolean subscribed = false;

    /** 当前这次支付和它的支付方式, 支付失败后据此重新选择*/
    private PayData curPayData = null;
    /**
     * Pay types from the last usable pay-type reply. showPayTypes reads this field rather than the
     * PayData, so a retry shows the list fetched last.
     */
    private List<PayType> payTypes = new ArrayList<>();
    /** 本类打开的对话框, 订单返回后关闭*/
    private final List<Dialog> dialogStack = new ArrayList<>();

    public static PayManager getIns() {
        if (ins == null) {
            ins = new PayManager();
        }
        return ins;
    }

    /**
     * 每次 SDK 初始化都会调用, 只订阅一次
     */
    public void init() {
        PayNetMsgCenter.getIns().init();
        // The network service is rebuilt on every init before this check, so a re-init picks up
        // the current Retrofit even though the subscription is kept.
        if (subscribed) {
            return;
        }
        subscribed = true;
        EventBus.subscribe("PAY_BEGIN", new EventHandler<PayEventData.PayReq>() {
            @Override
            public void call(PayEventData.PayReq payReq) {
                beginPay(payReq);
            }
        });
    }

    private void beginPay(final PayEventData.PayReq payReq) {
        // Stored before the request goes out; the failure paths below still report through
        // payReq.pay directly.
        SDKCallBacks.getIns().setPayCallback(payReq.pay);
        final PayData payData = new PayData();
        payData.payReq = payReq;
        SDKLog.i("pay begin prodId=" + payReq.prodId + " productType=" + payReq.productType);

        PayNetMsgCenter.getIns().payTypes(payReq).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                SDKLog.e(throwable.getMessage(), throwable);
                // The generic dialog appears only when SDKWrapper did not already handle the
                // network error. The game callback gets the failure either way.
                if (!SDKWrapper.getInstance().handledNetworkError(throwable)) {
                    DialogFactory.createOneButtonDialog("获取支付方式失败", null);
                }
                payReq.pay.callback(SDKCallBack.Pay.PAY_CODE_FAILED, throwable.getMessage());
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                onPayTypesBack(payData, new PayTypeResult().parse(jsonObject));
            }
        });
    }

    private void onPayTypesBack(PayData payData, PayTypeResult result) {
        // A reply is usable only with code 0 and a product block. An empty payTypes list still
        // passes and just shows an empty choice.
        if (result == null || result.getCode() != 0 || result.productInfo == null) {
            // Example: a null result shows "获取支付方式失败" and passes that text to the callback. A
            // result with code 5 and info "x" shows "x" and passes the raw JSON instead.
            String info = result == null || TextUtils.isEmpty(result.getInfo()) ? "获取支付方式失败" : result.getInfo();
            DialogFactory.createOneButtonDialog(info, null);
            payData.payReq.pay.callback(SDKCallBack.Pay.PAY_CODE_FAILED, result == null ? info : result.getJson());
            return;
        }
        payData.productInfo = result.productInfo;
        // Only from here does this payment become current; a failed lookup leaves the previous
        // payment's state untouched.
        curPayData = payData;
        payTypes = result.payTypes;
        showPayTypes(payData);
    }

    private void showPayTypes(final PayData payData) {
        Dialog dialog = DialogFactory.createPayTypeDialog(payData.productInfo, payTypes,
                new SDKDialog.PayTypeChoice() {
                    @Override
                    public void onChoose(Dialog dialog, PayType payType) {
                        // The type dialog is dismissed before ordering. Closing it through onClose
                        // instead reports a cancel to the game.
                        dialog.dismiss();
                        choosePayType(payData, payType);
                    }

                    @Override
                    public void onClose() {
                        SDKLog.i("pay type choice closed");
                        payData.payReq.pay.callback(SDKCallBack.Pay.PAY_CODE_CANCEL, null);
                    }
                });
        pushDialog(dialog);
    }

    private void choosePayType(final PayData payData, PayType payType) {
        SDKLog.i("pay type chosen: " + payType.paytype);
        payData.payType = payType;
        // Cleared so that a retry through payFailed does not carry order data from the previous
        // attempt into the new order.
        payData.orderInfo = null;
        payData.obj = null;
        final SDKPay sdk = PaySDKs.get().getSDK(payType.paytype);
        if (!CARD.equals(payType.paytype)) {
            sdk.order(payData);
            return;
        }
        // 充值卡: 输入卡信息, 交给 TyCardSDK 保存后下单; 对话框在订单返回时关闭
        Dialog dialog = DialogFactory.createCardDialog(payData.productInfo, new SDKDialog.Card() {
            @Override
            public void onConfirm(Dialog dialog, CardInfo cardInfo) {
                // Card info is set before publishing so TY_SAVE_CARDPAY_INFO handlers see it; then
                // the same SDK places the order.
                payData.cardInfo = cardInfo;
                EventBus.publish("TY_SAVE_CARDPAY_INFO", payData);
                sdk.order(payData);
            }

            @Override
            public void onClose() {
                // Closing the card dialog goes back to the type list instead of cancelling the
                // payment.
                showPayTypes(payData);
            }
        });
        pushDialog(dialog);
    }

    private void pushDialog(Dialog dialog) {
        // Already dismissed dialogs are pruned first, so the list keeps only those that may still
        // need closing. Example: the type dialog is dismissed in onChoose, then the card dialog is
        // pushed, and the list ends holding just the card dialog.
        List<Dialog> closed = new ArrayList<>();
        for (Dialog d : dialogStack) {
            if (!d.isShowing()) {
                closed.add(d);
            }
        }
        dialogStack.removeAll(closed);
        dialogStack.add(dialog);
    }

    /**
     * 订单返回时调用: 关闭这次支付仍打开的对话框; 其它支付的订单不影响当前对话框
     */
    public void closeDialogInStackIfNeeded(PayData payData) {
        // Identity check: an order returning for an older PayData leaves the current payment's
        // dialogs open.
        if (payData != curPayData) {
            return;
        }
        for (Dialog dialog : dialogStack) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogStack.clear();
    }

    /**
     * 支付失败后用户选择重新支付: 再次显示这次支付的支付方式
     */
    public void payFailed(PayData payData, String json) {
        SDKLog.i("pay failed, choose again: " + json);
        // Reuses the stored payTypes list without a new server request.
        showPayTypes(payData);
    }
}
