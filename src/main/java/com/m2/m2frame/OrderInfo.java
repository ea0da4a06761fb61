/*
 * Parses the game's pay request JSON and keeps productId and extendInfo as editable fields. The
 * pay flow sets type, result, order and transaction id, and toJson lays all of them over a copy of
 * the original request.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay request (productId, extendInfo and whatever else it sends), given back to the
 * game with the pay type and result added.
 */
public class OrderInfo {
    public String productId = "";
    public String extendInfo = "";
    private String payType = "";
    private String result = "";
    private String orderId = "";
    private String transactionId = "";
    private JSONObject data;

    public OrderInfo(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
        productId = data.optString("productId");
        extendInfo = data.optString("extendInfo");
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Working on a copy keeps repeated toJson calls from changing data; the named fields
            // then override same-named keys the game sent.
            json = new JSONObject(data.toString());
            json.put("productId", productId);
            json.put("extendInfo", extendInfo);
            json.put("payType", payType);
            json.put("result", result);
            json.put("orderId", orderId);
            json.put("transactionId", transactionId);
        } catch (JSONException e) {
            // On a failure, the json built up to that point is returned.
            e.printStackTrace();
        }
        return json;
    }
}
