/*
 * Parses the pay-type reply into the confirmed product and the list of offered pay types. Both
 * parts are optional. A missing product leaves productInfo null, which PayManager treats as a
 * failure. A missing array leaves the list empty.
 */
package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.data.BaseResult;
import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.pay.model.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品的支付方式: 服务器确认的商品信息和可用的支付方式列表
 */
public class PayTypeResult extends BaseResult<PayTypeResult> {
    public ProductInfo productInfo;
    /**
     * Starts empty, so callers can iterate without a null check even when the reply has no array.
     */
    public List<PayType> payTypes = new ArrayList<>();

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject product = result.optJSONObject("product");
        if (product != null) {
            productInfo = ProductInfo.read(product);
        }
        JSONArray types = result.optJSONArray("payTypes");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                // Non-object entries are skipped, so the list can be shorter than the array.
                // Example: [{"paytype":"a"}, 5] yields one PayType.
                JSONObject type = types.optJSONObject(i);
                if (type != null) {
                    payTypes.add(PayType.read(type));
                }
            }
        }
    }
}
