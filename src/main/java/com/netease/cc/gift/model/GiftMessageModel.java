/*
 * Builds a gift message from a JSON object, then fills in details from the shared GiftCache,
 * looked up by sale id. When the cache holds the gift, its picture, its name and a price scaled by
 * the count replace or fill the fields. Otherwise the name stays as given in the JSON, the picture
 * stays null and the price stays zero.
 */
package com.netease.cc.gift.model;

import lib.live.core.gift.GiftCache;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class GiftMessageModel implements Serializable {
    public String fromNick; //用户名
    public String giftPic; //礼物图片
    public String giftName; //礼物名称
    public int giftNum; //数量
    public float giftPrice; //礼物价格
    public int saleId;
    public int combo = 1;
    public boolean needCombo = true;

    //解析JSON类型消息
    public static GiftMessageModel create(JSONObject obj) {
        GiftMessageModel model = new GiftMessageModel();
        // JSON-built messages turn combo handling off; the field default of true applies only to
        // instances made some other way.
        model.needCombo = false;
        model.fromNick = obj.optString("fromnick");
        model.giftNum = obj.optInt("num");
        model.saleId = obj.optInt("saleid");
        // optInt yields 0 when the key is absent, so a missing combo overrides the field default
        // of 1.
        model.combo = obj.optInt("combo");
        model.giftName = obj.optString("gift_name");
        int id = model.saleId;
        GiftModel gm = null;
        Map<String, GiftModel> gifts = GiftCache.gifts;
        if (gifts != null) {
            // The cache is keyed by the decimal string form of the sale id; a null cache is
            // treated the same as a miss.
            gm = gifts.get(String.valueOf(id));
        }
        if (gm != null) {
            model.giftPic = gm.picUrl;
            // The price is the cached unit price times the count, divided by 1000; for example, a
            // price of 500 and 3 gifts give 500 * 3 / 1000.0 = 1.5.
            model.giftPrice = gm.price * model.giftNum / 1000.0f;
            model.giftName = gm.name;
        }
        return model;
    }
}
