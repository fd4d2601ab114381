/*
 * Holds a name and an ID number read from JSON and builds masked versions of them for display.
 * Check a parsed model with valid before masking, because both shielded methods index into their
 * strings.
 */
package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * 钱包中已有的实名信息，可直接用于实名认证
 */
public class WalletRealNameModel extends JsonModel {
    public String name;
    public String num;
    public boolean usable;

    public static WalletRealNameModel parseWalletRealNameInfoFromJsonStr(String json) {
        // Null or empty input returns null without calling the parser.
        if (json == null || json.length() == 0) {
            return null;
        }
        return JsonModel.parseObject(json, WalletRealNameModel.class);
    }

    public static boolean valid(WalletRealNameModel model) {
        return model != null && model.name != null && model.name.length() > 0
                && model.num != null && model.num.length() > 0;
    }

    /**
     * 姓名只露出最后一个字，如 张三丰 -> **丰
     */
    public String shieldedName() {
        StringBuilder sb = new StringBuilder();
        // A one-character name gets no stars and comes back unchanged. An empty name has no last
        // character, so valid must pass first.
        for (int i = 0; i < name.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /**
     * 证件号只露出首尾各一位
     */
    public String shieldedNum() {
        // Strings of length two or less come back unmasked.
        if (num.length() <= 2) {
            return num;
        }
        StringBuilder sb = new StringBuilder().append(num.charAt(0));
        // For "123456" this loop adds four stars between the kept ends, giving "1****6".
        for (int i = 1; i < num.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(num.charAt(num.length() - 1)).toString();
    }
}
