/*
 * Holds a user profile parsed from JSON, with Gson annotations mapping cuteId, label, pUrl and
 * pType to differently named keys. fromJson is the parse entry point and turns any failure into
 * null, so callers must check the result. toString formats most fields for logging, leaving out
 * label and pType.
 */
package com.netease.cc.controller.uinfo.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.utils.data.JsonModel;

import java.util.Locale;

public class UserDetailInfo extends JsonModel {

    public String uid;

    public int gender = 2;  //性别

    public String nickname;

    public String sign;

    public String birthday;

    public String province;

    public String city;

    @SerializedName("cuteid")
    public int cuteId;

    @SerializedName("label")
    public String label;

    @Nullable
    public static UserDetailInfo fromJson(String json) {
        // Any exception thrown while parsing, including for malformed input, is swallowed, and the
        // method returns null instead of propagating it.
        try {
            return JsonModel.parseObject(json, UserDetailInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    @SerializedName("purl")
    public String pUrl; //个人头像url

    @SerializedName("ptype")
    public int pType = -1; //个人头像标识

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "UserDetailInfo{uid='%s', gender=%d, nickname='%s', sign='%s', birthday='%s', province='%s', city='%s', cuteId=%d, pUrl='%s'}",
                uid, gender, nickname, sign,
                birthday, province, city,
                cuteId, pUrl);
    }
}
