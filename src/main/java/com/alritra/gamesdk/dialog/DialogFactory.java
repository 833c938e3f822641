/*
 * Builds AlertDialogs on the SDK's current Activity and shows each one before returning it. The
 * one-button and two-button helpers pass button clicks and back-key cancels to SDKDialog
 * callbacks. The pay-fail and pay-waiting dialogs reuse the one-button helper. The pay-type and
 * card dialogs share setCloseButton, so their negative button and cancel both reach onClose, and
 * productTitle appends product name and price to their titles. The card dialog replaces its
 * positive-button handler after show so that empty input keeps it open.
 */
package com.alritra.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;
import com.alritra.gamesdk.util.SDKToast;

import java.util.List;

/**
 * 在当前 Activity 上创建并显示对话框
 */
public class DialogFactory {

    /**
     * Convenience form with the fixed title "提示" and button "确定", shown on SDKWrapper's current
     * Activity.
     */
    public static Dialog createOneButtonDialog(String msg, final SDKDialog.One listener) {
        return createOneButtonDialog(SDKWrapper.getInstance().getAct(), "提示", msg, "确定", listener);
    }

    /**
     * Shared by the prompt, pay-fail and pay-waiting dialogs. listener may be null: the button
     * then dismisses directly and a cancel reports nothing.
     */
    private static Dialog createOneButtonDialog(Context context, String title, String msg, String button,
                                                final SDKDialog.One listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // With a listener the dialog itself is passed on, so the listener can dismiss
                    // it or act on it.
                    listener.onButtonClick(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Cancel fires on the back key. It is kept separate from the button so callers can tell
        // the two apart.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Shown before returning, so callers always receive a dialog that is already on screen.
        dialog.show();
        return dialog;
    }

    /**
     * 按钮 0 为 button0(确定), 按钮 1 为 button1(取消), 返回键调用 onClose
     */
    public static Dialog createTwoButtonsDialog(Context context, String title, String msg,
                                                String button0, String button1,
                                                final SDKDialog.Two listener) {
        // Unlike the one-button helper, listener must be non-null, because all three handlers call
        // it without a check.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .create();
        // The positive slot reports index 0 and the negative slot index 1, matching the order of
        // button0 and button1 in the parameters.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onButtonClick(dialog, 0);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onButtonClick(dialog, 1);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onClose();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 支付失败: 显示原因, 按钮重新选择支付方式
     */
    public static Dialog createPayFailDialog(PayEventData.PayData payData, String info, String content,
                                             boolean showAlert, SDKDialog.Fail listener) {
        // Example: info "A" with empty content gives "A"; with content "B" the message is "A", a
        // newline, then "B". The Fail listener goes to the one-button helper because Fail extends
        // One.
        String msg = TextUtils.isEmpty(content) ? info : info + "\n" + content;
        return createOneButtonDialog(SDKWrapper.getInstance().getAct(), "支付失败", msg, "重新支付", listener);
    }

    /**
     * 等待支付结果
     */
    public static Dialog createPayWaitingDialog(ProductInfo productInfo, String info, String content,
                                                SDKDialog.One listener) {
        // A null product gives the title "支付中"; otherwise the product name is used as the title as
        // it is.
        String title = productInfo == null ? "支付中" : productInfo.prodName;
        String msg = TextUtils.isEmpty(content) ? info : info + "\n" + content;
        return createOneButtonDialog(SDKWrapper.getInstance().getAct(), title, msg, "确定", listener);
    }

    /**
     * 选择支付方式: 每种方式一项, 点击一项调用 onChoose; 取消按钮和返回键调用 onClose
     */
    public static Dialog createPayTypeDialog(ProductInfo productInfo, final List<PayType> payTypes,
                                             final SDKDialog.PayTypeChoice listener) {
        // Labels are built in the same order as payTypes, so the clicked index which maps back to
        // the PayType at that index.
        String[] names = new String[payTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = payTypes.get(i).name;
        }
        final AlertDialog dialog = new AlertDialog.Builder(SDKWrapper.getInstance().getAct())
                .setTitle(productTitle("选择支付方式", productInfo))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onChoose((Dialog) d, payTypes.get(which));
                    }
                })
                .create();
        setCloseButton(dialog, "取消", listener);
        dialog.show();
        return dialog;
    }

    /** 充值卡类型: 编码和名称*/
    private static final String[][] CARD_CODES = {{"CM", "移动"}, {"CU", "联通"}, {"CT", "电信"}};

    /**
     * 充值卡输入: 卡号, 密码和卡类型(控件 tag 为 card_account, card_password, 卡类型编码);
     * 确定时卡号或密码为空则提示并保留对话框, 否则调用 onConfirm, 对话框由调用者关闭
     */
    public static Dialog createCardDialog(ProductInfo productInfo, final SDKDialog.Card listener) {
        Context context = SDKWrapper.getInstance().getAct();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // View.setPadding takes pixels, so these sizes do not scale with screen density.
        layout.setPadding(32, 16, 32, 16);

        final EditText account = new EditText(context);
        account.setHint("充值卡卡号");
        account.setTag("card_account");
        account.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(account);

        final EditText password = new EditText(context);
        password.setHint("充值卡密码");
        password.setTag("card_password");
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(password);

        final RadioGroup codes = new RadioGroup(context);
        codes.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < CARD_CODES.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 so that check(1) below selects the first row ("CM"). A card type is
            // therefore checked from the start.
            button.setId(i + 1);
            button.setText(CARD_CODES[i][1]);
            button.setTag(CARD_CODES[i][0]);
            codes.addView(button);
        }
        codes.check(1);
        layout.addView(codes);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(productTitle("充值卡支付", productInfo))
                .setView(layout)
                .create();
        // A positive button is created with no handler here so that getButton can return it after
        // show; the real handler is attached below.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        setCloseButton(dialog, "返回", listener);
        dialog.show();
        // 替换确定按钮的点击处理, 使输入有误时对话框不关闭
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = account.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input counts as empty and only
                // shows the toast.
                if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pwd)) {
                    SDKToast.Toast("请输入充值卡卡号和密码");
                    return;
                }
                CardInfo cardInfo = new CardInfo();
                cardInfo.account = number;
                cardInfo.password = pwd;
                // Reads the tag of the checked button, which is its CARD_CODES code. Example: the
                // second button (id 2) gives "CU".
                cardInfo.code = (String) codes.findViewById(codes.getCheckedRadioButtonId()).getTag();
                listener.onConfirm(dialog, cardInfo);
            }
        });
        return dialog;
    }

    /** 关闭按钮和返回键都调用 onClose*/
    private static void setCloseButton(AlertDialog dialog, String button, final SDKDialog.Closable listener) {
        // Both the negative button and the back key end in onClose, so listeners handle a single
        // close path.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClose();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onClose();
            }
        });
    }

    /**
     * Example: prodName "X" with prodPrice 6 gives "选择支付方式: X 6元". A null product or an empty name
     * returns the title alone.
     */
    private static String productTitle(String title, ProductInfo productInfo) {
        if (productInfo == null || TextUtils.isEmpty(productInfo.prodName)) {
            return title;
        }
        return title + ": " + productInfo.prodName + " " + productInfo.prodPrice + "元";
    }
}
