/*
 * Mutable payload classes for payment events. ChargeCancel describes a cancelled order, PayReq
 * holds the product fields and the callback for a purchase request, and PayData bundles a PayReq
 * with the order, card data, pay type, a third-party launch object and extra parameters. All
 * fields are public and start as null unless set, so every reader has to handle missing values.
 */
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.pay.model.CardInfo;
import com.alritra.gamesdk.pay.model.OrderInfo;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.HashMap;

public class PayEventData {
    /** 充值取消接口参数*/
    public static class ChargeCancel {
        public String orderId;
        public String reason;
        public String payType;
        public String errInfo;
    }

    /** 充值数据*/
    public static class PayData {
        /** 网络请求的bean*/
        public PayReq payReq;
        /** 原始的 ok bean*/
        public OrderInfo orderInfo;
        /** 第三方拉起支付的数据*/
        public Object obj;
        /**  卡类型数据*/
        public CardInfo cardInfo;
        /** 支付类型*/
        public PayType payType;
        /** 额外参数*/
        public HashMap<String, String> extraMap;

        public ProductInfo productInfo;
    }

    /** 上传订单号等的数据*/
    public static class PayReq {
        /**
         * Defaults to CHARGE_DIRECT, so a PayReq that never sets this field reports a direct
         * purchase.
         */
        public ProductType productType = ProductType.CHARGE_DIRECT;
        public String prodId;
        public String prodName;
        public String prodPrice;
        public String prodCount;
        public String appInfo;
        public SDKCallBack.Pay pay;
    }

    public enum  ProductType {
        CHARGE_DIRECT,  //直购
        CONSUME_DIAMOND
    };
}
