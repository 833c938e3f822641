/*
 * Callback interfaces that DialogFactory's builders accept. Fail adds nothing to One.
 * PayTypeChoice and Card extend Closable so that setCloseButton can route close events for both
 * through onClose.
 */
package com.alritra.gamesdk.dialog;

import android.app.Dialog;

import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.PayType;

/**
 * DialogFactory 各类对话框的回调
 */
public class SDKDialog {

    /** 单按钮对话框*/
    public interface One {
        /**
         * Receives the dialog itself so the implementer can dismiss it.
         */
        void onButtonClick(Dialog dialog);

        /** 返回键关闭*/
        void onClose();
    }

    /** 双按钮对话框, which 为 0 或 1*/
    public interface Two {
        void onButtonClick(Dialog dialog, int which);

        void onClose();
    }

    /** 支付失败对话框*/
    public interface Fail extends One {
    }

    /** 可由关闭按钮或返回键关闭的对话框*/
    public interface Closable {
        void onClose();
    }

    /** 选择支付方式, 返回键或取消调用 onClose*/
    public interface PayTypeChoice extends Closable {
        void onChoose(Dialog dialog, PayType payType);
    }

    /** 充值卡输入, 返回键或返回按钮调用 onClose*/
    public interface Card extends Closable {
        void onConfirm(Dialog dialog, CardInfo cardInfo);
    }
}
