/*
 * Static map shared by all callers; a later put replaces an earlier entry under the same key.
 */
package lib.live.core.gift;

import com.netease.cc.gift.model.GiftModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 礼物配置缓存：按 saleid 和 "游戏分类_礼物ID" 两种键保存
 */
public class GiftCache {
    public static Map<String, GiftModel> gifts = new ConcurrentHashMap<>();

    public static void put(GiftModel gift) {
        // A gift with no gametype is stored only under saleid; otherwise the same model object
        // sits under both keys.
        gifts.put(String.valueOf(gift.saleid), gift);
        if (gift.gametype != null) {
            gifts.put(gift.gametype + "_" + gift.gift_id, gift);
        }
    }

    public static void clear() {
        gifts.clear();
    }
}
