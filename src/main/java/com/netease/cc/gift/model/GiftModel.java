/*
 * Plain public fields for one gift entry; the ints default to 0 and the strings to null.
 */
package com.netease.cc.gift.model;

import com.netease.cc.utils.JsonModel;

/**
 * 礼物配置中的一项；price 以 1/1000 为单位
 */
public class GiftModel extends JsonModel {
    public int saleid;
    public int gift_id;
    public String gametype;
    public String name;
    public String picUrl;
    public int price;
}
