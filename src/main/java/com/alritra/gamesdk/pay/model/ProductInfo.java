/*
 * Product name and price exactly as the server returned them. The price stays a string and is sent
 * back unchanged when ordering.
 */
package com.alritra.gamesdk.pay.model;

import org.json.JSONObject;

/**
 * 服务器返回的商品信息, 价格以服务器为准
 */
public class ProductInfo {
    public String prodName;
    public String prodPrice;

    public static ProductInfo read(JSONObject product) {
        ProductInfo info = new ProductInfo();
        info.prodName = product.optString("prodName");
        // A missing price reads as "", and that is what getOrderInfo would then send.
        info.prodPrice = product.optString("prodPrice");
        return info;
    }
}
