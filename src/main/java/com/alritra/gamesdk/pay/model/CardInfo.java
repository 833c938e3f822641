package com.alritra.gamesdk.pay.model;

/**
 * 用户输入的充值卡: 卡号, 密码, 卡类型编码
 */
public class CardInfo {
    /**
     * Card number, password and card type code, as entered in the card dialog.
     */
    public String account;
    public String password;
    public String code;
}
