/*
 * Keeps the signed-in user's identity, profile fields, balances, verification flags and login
 * credentials as typed key-value entries in the one store named by ID. Most values get a setter, a
 * getter with a fixed fallback, a getter taking a caller fallback, and a remover, each passing the
 * same literal key to the static KVBaseConfig helpers. A few methods build on these:
 * getUserCTicket adds two balances, saveUserAccount and saveLoginInfo write several fields in one
 * call, and isLogin reads the login flag. Boolean flags are written through
 * LiveAppUtils.saveMmkvBoolean, and saveUserAccount also writes through the SharedPreferences view
 * returned by getSharedPref.
 */
package com.netease.cc.common.config;

import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;

@SuppressLint("ApplySharedPref")
public class UserConfig extends KVBaseConfig {

    /**
     * Name of the store passed as the first argument to every read, write and remove in this
     * class; changing it points every accessor at a different store, so values saved earlier look
     * absent and getters return their fallbacks.
     */
    public static final String ID = "com.netease.cc.mobile.configuration";

    /**
     * The key literals are the stored format: the setter, both getters and the remover for a value
     * must use the identical string, and renaming one leaves data already saved under the old key
     * unreachable.
     */
    public static void setUserUID(String uid) {
        setString(ID, "uid", uid);
    }

    /**
     * Returns "" when no uid is stored, while the EID and CCID getters fall back to "0".
     */
    public static String getUserUID() {
        return getString(ID, "uid", "");
    }

    public static String getUserUID(String defaultValue) {
        return getString(ID, "uid", defaultValue);
    }

    /**
     * Parses the stored uid with StringUtils.toInt; when nothing is stored, the empty fallback is
     * what gets parsed, so the result then depends on how toInt treats an empty string.
     */
    public static int getUserIntUID() {
        String uid = getUserUID();
        return StringUtils.toInt(uid);
    }

    public static void removeUserUID() {
        remove(ID, "uid");
    }

    public static void setUserEID(String eid) {
        setString(ID, "eid", eid);
    }

    /**
     * Falls back to "0" rather than empty, so a caller checking for an absent id must compare
     * against "0".
     */
    public static String getUserEID() {
        return getString(ID, "eid", "0");
    }

    public static String getUserEID(String defaultValue) {
        return getString(ID, "eid", defaultValue);
    }

    public static void removeUserEID() {
        remove(ID, "eid");
    }

    public static void setUserCCID(String ccid) {
        setString(ID, "cid", ccid);
    }

    /**
     * Stored under the short key "cid", which saveUserAccount also writes directly through the
     * SharedPreferences view.
     */
    public static String getUserCCID() {
        return getString(ID, "cid", "0");
    }

    public static String getUserCCID(String defaultValue) {
        return getString(ID, "cid", defaultValue);
    }

    public static void removeUserCCID() {
        remove(ID, "cid");
    }

    public static void setUserAccount(String account) {
        setString(ID, "account", account);
    }

    public static String getUserAccount() {
        return getString(ID, "account", "");
    }

    public static String getUserAccount(String defaultValue) {
        return getString(ID, "account", defaultValue);
    }

    public static void removeUserAccount() {
        remove(ID, "account");
    }

    public static void setUserGender(int gender) {
        setInt(ID, "userGender", gender);
    }

    /**
     * An unset gender reads as 2, not 0; the overload below lets a caller choose another fallback.
     */
    public static int getUserGender() {
        return getInt(ID, "userGender", 2);
    }

    public static int getUserGender(int defaultValue) {
        return getInt(ID, "userGender", defaultValue);
    }

    public static void removeUserGender() {
        remove(ID, "userGender");
    }

    /**
     * The badge data is kept as an opaque string; nothing here parses it, so callers own its
     * format.
     */
    public static void setUserBadgeInfo(String data) {
        setString(ID, "userBadgeInfo", data);
    }

    public static String getUserBadgeInfo() {
        return getString(ID, "userBadgeInfo", "");
    }

    public static String getUserBadgeInfo(String defaultValue) {
        return getString(ID, "userBadgeInfo", defaultValue);
    }

    public static void removeUserBadgeInfo() {
        remove(ID, "userBadgeInfo");
    }


    public static void setUserPUrl(String url) {
        setString(ID, "userPUrl", url);
    }

    public static String getUserPUrl() {
        return getString(ID, "userPUrl", "");
    }

    public static String getUserPUrl(String defaultValue) {
        return getString(ID, "userPUrl", defaultValue);
    }

    public static void removeUserPUrl() {
        remove(ID, "userPUrl");
    }

    public static void setUserPType(int val) {
        setInt(ID, "userPType", val);
    }

    public static int getUserPType() {
        return getInt(ID, "userPType", 0);
    }

    public static int getUserPType(int defaultValue) {
        return getInt(ID, "userPType", defaultValue);
    }

    public static void removeUserPType() {
        remove(ID, "userPType");
    }


    public static void setUserPLevel(int val) {
        setInt(ID, "userPLevel", val);
    }

    /**
     * Unset levels read as 0, so a caller cannot tell level 0 from a level that was never stored
     * unless it passes its own fallback.
     */
    public static int getUserPLevel() {
        return getInt(ID, "userPLevel", 0);
    }

    public static int getUserPLevel(int defaultValue) {
        return getInt(ID, "userPLevel", defaultValue);
    }

    public static void removeUserPLevel() {
        remove(ID, "userPLevel");
    }


    public static void setUserVLevel(int val) {
        setInt(ID, "userVLevel", val);
    }

    public static int getUserVLevel() {
        return getInt(ID, "userVLevel", 0);
    }

    public static int getUserVLevel(int defaultValue) {
        return getInt(ID, "userVLevel", defaultValue);
    }

    public static void removeUserVLevel() {
        remove(ID, "userVLevel");
    }

    public static void setUserWealthLevel(int val) {
        setInt(ID, "userWealthLevel", val);
    }

    public static int getUserWealthLevel() {
        return getInt(ID, "userWealthLevel", 0);
    }

    public static int getUserWealthLevel(int defaultValue) {
        return getInt(ID, "userWealthLevel", defaultValue);
    }

    public static void removeUserWealthLevel() {
        remove(ID, "userWealthLevel");
    }

    /**
     * The fan count is an int, while the currency counts that follow use long values under keys
     * starting with l.
     */
    public static void setUserFansNum(int num) {
        setInt(ID, "userFansNum", num);
    }

    public static int getUserFansNum() {
        return getInt(ID, "userFansNum", 0);
    }

    public static int getUserFansNum(int defaultValue) {
        return getInt(ID, "userFansNum", defaultValue);
    }

    public static void removeUserFansNum() {
        remove(ID, "userFansNum");
    }

    /**
     * Each balance below is written with setLong and read with getLong under the same key, with 0
     * as the fixed fallback, so a value must be written as a long to come back through these
     * getters.
     */
    public static void setUserDiamondNum(long num) {
        setLong(ID, "lUserDiamondNum", num);
    }

    public static long getUserDiamondNum() {
        return getLong(ID, "lUserDiamondNum", 0);
    }

    public static long getUserDiamondNum(long defaultValue) {
        return getLong(ID, "lUserDiamondNum", defaultValue);
    }

    public static void removeUserDiamondNum() {
        remove(ID, "lUserDiamondNum");
    }


    public static void setUserDiamondCoin(long num) {
        setLong(ID, "lUserDiamondCoinNum", num);
    }

    public static long getUserDiamondCoin() {
        return getLong(ID, "lUserDiamondCoinNum", 0);
    }

    public static long getUserDiamondCoin(long defaultValue) {
        return getLong(ID, "lUserDiamondCoinNum", defaultValue);
    }

    public static void removeUserDiamondCoin() {
        remove(ID, "lUserDiamondCoinNum");
    }


    public static void setUserGiftDiamond(long num) {
        setLong(ID, "lUserGiftDiamondNum", num);
    }

    public static long getUserGiftDiamond() {
        return getLong(ID, "lUserGiftDiamondNum", 0);
    }

    public static long getUserGiftDiamond(long defaultValue) {
        return getLong(ID, "lUserGiftDiamondNum", defaultValue);
    }

    public static void removeUserGiftDiamond() {
        remove(ID, "lUserGiftDiamondNum");
    }

    /**
     * The key literal here is shared by the setter, both getters and the remover and must stay
     * identical across all four to keep the saved gold coin count reachable.
     */
    public static void setUserGoldCoin(long num) {
        setLong(ID, "lUserGlodCoinNum", num);
    }

    public static long getUserGoldCoin() {
        return getLong(ID, "lUserGlodCoinNum", 0);
    }

    public static long getUserGoldCoin(long defaultValue) {
        return getLong(ID, "lUserGlodCoinNum", defaultValue);
    }

    public static void removeUserGoldCoin() {
        remove(ID, "lUserGlodCoinNum");
    }

    public static void setUserGiftGold(long num) {
        setLong(ID, "lUserGiftGlodNum", num);
    }

    public static long getUserGiftGold() {
        return getLong(ID, "lUserGiftGlodNum", 0);
    }

    public static long getUserGiftGold(long defaultValue) {
        return getLong(ID, "lUserGiftGlodNum", defaultValue);
    }

    public static void removeUserGiftGold() {
        remove(ID, "lUserGiftGlodNum");
    }


    public static void setUserSilverCoin(long num) {
        setLong(ID, "lUserSilverCoinNum", num);
    }

    public static long getUserSilverCoin() {
        return getLong(ID, "lUserSilverCoinNum", 0);
    }

    public static long getUserSilverCoin(long defaultValue) {
        return getLong(ID, "lUserSilverCoinNum", defaultValue);
    }

    public static void removeUserSilverCoin() {
        remove(ID, "lUserSilverCoinNum");
    }

    public static void setUserGiftSilver(long num) {
        setLong(ID, "lUserGiftSilverNum", num);
    }

    public static long getUserGiftSilver() {
        return getLong(ID, "lUserGiftSilverNum", 0);
    }

    public static long getUserGiftSilver(long defaultValue) {
        return getLong(ID, "lUserGiftSilverNum", defaultValue);
    }

    public static void removeUserGiftSilver() {
        remove(ID, "lUserGiftSilverNum");
    }

    public static void setUserFuWa(long num) {
        setLong(ID, "lUserFuWaNum", num);
    }

    public static long getUserFuWa() {
        return getLong(ID, "lUserFuWaNum", 0);
    }

    public static long getUserFuWa(long defaultValue) {
        return getLong(ID, "lUserFuWaNum", defaultValue);
    }

    public static void removeUserFuWa() {
        remove(ID, "lUserFuWaNum");
    }


    public static void setUserLuckyBag(long num) {
        setLong(ID, "lUserLuckyBagNum", num);
    }

    public static long getUserLuckyBag() {
        return getLong(ID, "lUserLuckyBagNum", 0);
    }

    public static long getUserLuckyBag(long defaultValue) {
        return getLong(ID, "lUserLuckyBagNum", defaultValue);
    }

    public static void removeUserLuckyBag() {
        remove(ID, "lUserLuckyBagNum");
    }

    /**
     * The free and paid ticket counts are the two inputs that getUserCTicket adds together.
     */
    public static void setUserCTicketFree(long num) {
        setLong(ID, "lUserCTicketFreeNum", num);
    }

    public static long getUserCTicketFree() {
        return getLong(ID, "lUserCTicketFreeNum", 0);
    }

    public static long getUserCTicketFree(long defaultValue) {
        return getLong(ID, "lUserCTicketFreeNum", defaultValue);
    }

    public static void removeUserCTicketFree() {
        remove(ID, "lUserCTicketFreeNum");
    }

    public static void setUserCTicketPaid(long num) {
        setLong(ID, "lUserCTicketPaidNum", num);
    }

    public static long getUserCTicketPaid() {
        return getLong(ID, "lUserCTicketPaidNum", 0);
    }

    public static long getUserCTicketPaid(long defaultValue) {
        return getLong(ID, "lUserCTicketPaidNum", defaultValue);
    }

    public static void removeUserCTicketPaid() {
        remove(ID, "lUserCTicketPaidNum");
    }

    /**
     * The iOS-paid ticket count is stored on its own key and is not part of the getUserCTicket
     * total.
     */
    public static void setUserCTicketIOSPaid(long num) {
        setLong(ID, "lUserCTicketIOSPaidNum", num);
    }

    public static long getUserCTicketIOSPaid() {
        return getLong(ID, "lUserCTicketIOSPaidNum", 0);
    }

    public static long getUserCTicketIOSPaid(long defaultValue) {
        return getLong(ID, "lUserCTicketIOSPaidNum", defaultValue);
    }

    public static void removeUserCTicketIOSPaid() {
        remove(ID, "lUserCTicketIOSPaidNum");
    }

    /**
     * Adds the free and paid ticket counts, each falling back to 0 when unset; for example, free
     * 30 and paid 70 give 100, and with neither stored the result is 0. Every call also writes an
     * info log line with the total.
     */
    public static long getUserCTicket() {
        long free = getUserCTicketFree();
        long paid = getUserCTicketPaid();
        // Plain long addition, so a sum beyond Long.MAX_VALUE wraps to a negative number.
        long total = free + paid;

        Log.i("TAG_DEBUG_C_MONEY", "getUserCTicket = " + total);

        return total;
    }

    /**
     * The key is built by formatKey from a pattern holding %s and the given uid, so there is one
     * entry per uid as long as formatKey gives distinct keys for distinct uids; the same uid must
     * be passed to read or remove it.
     */
    public static void setUserBeautifulIdRecycleTime(String uid, int recycleTime) {
        setInt(ID, formatKey("key_user_beautiful_id_recycle_time_%s", uid), recycleTime);
    }

    public static int getUserBeautifulIdRecycleTime(String uid) {
        return getInt(ID, formatKey("key_user_beautiful_id_recycle_time_%s", uid), 0);
    }

    public static int getUserBeautifulIdRecycleTime(String uid, int defaultValue) {
        return getInt(ID, formatKey("key_user_beautiful_id_recycle_time_%s", uid), defaultValue);
    }

    public static void removeUserBeautifulIdRecycleTime(String uid) {
        remove(ID, formatKey("key_user_beautiful_id_recycle_time_%s", uid));
    }

    /**
     * Uses the same per-uid keying as the recycle time but with its own pattern; a grade never
     * stored reads as 0.
     */
    public static void setUserBeautifulIdGrade(String uid, int grade) {
        setInt(ID, formatKey("key_user_beautiful_id_grade_%s", uid), grade);
    }

    public static int getUserBeautifulIdGrade(String uid) {
        return getInt(ID, formatKey("key_user_beautiful_id_grade_%s", uid), 0);
    }

    public static int getUserBeautifulIdGrade(String uid, int defaultValue) {
        return getInt(ID, formatKey("key_user_beautiful_id_grade_%s", uid), defaultValue);
    }

    public static void removeUserBeautifulIdGrade(String uid) {
        remove(ID, formatKey("key_user_beautiful_id_grade_%s", uid));
    }

    public static void setLoginState(boolean loggedIn) {
        // The flag is written through LiveAppUtils.saveMmkvBoolean instead of the base class
        // setter, but read back with getBoolean(ID, "loginstate"). Both paths must keep using the
        // same store and key, or isLogin goes stale.
        LiveAppUtils.saveMmkvBoolean(ID, "loginstate", loggedIn);
    }

    /**
     * Returns false when the flag was never written or was removed, so an empty store reads as
     * logged out.
     */
    public static boolean getLoginState() {
        return getBoolean(ID, "loginstate", false);
    }

    public static boolean getLoginState(boolean defaultValue) {
        return getBoolean(ID, "loginstate", defaultValue);
    }

    public static void removeLoginState() {
        // Once the key is removed, isLogin falls back to false instead of keeping the last written
        // value.
        remove(ID, "loginstate");
    }


    public static void setUserNickName(String name) {
        setString(ID, "userNickName", name);
    }

    public static String getUserNickName() {
        return getString(ID, "userNickName", "");
    }

    public static String getUserNickName(String defaultValue) {
        return getString(ID, "userNickName", defaultValue);
    }

    public static void removeUserNickName() {
        remove(ID, "userNickName");
    }


    public static void setLiveTitle(String title) {
        setString(ID, "live_title", title);
    }

    public static String getLiveTitle(String defaultValue) {
        return getString(ID, "live_title", defaultValue);
    }

    public static void setUserCity(String userCity) {
        setString(ID, "city", userCity);
    }

    public static String getUserCity() {
        return getString(ID, "city", "");
    }

    public static String getUserCity(String defaultValue) {
        return getString(ID, "city", defaultValue);
    }

    public static void removeUserCity() {
        remove(ID, "city");
    }


    public static void setUserBirthday(String userBirthday) {
        setString(ID, "birthday", userBirthday);
    }

    public static String getUserBirthday() {
        return getString(ID, "birthday", "");
    }

    public static String getUserBirthday(String defaultValue) {
        return getString(ID, "birthday", defaultValue);
    }

    public static void removeUserBirthday() {
        remove(ID, "birthday");
    }

    public static void setUserProvince(String userProvince) {
        setString(ID, "province", userProvince);
    }

    public static String getUserProvince() {
        return getString(ID, "province", "");
    }

    public static String getUserProvince(String defaultValue) {
        return getString(ID, "province", defaultValue);
    }

    public static void removeUserProvince() {
        remove(ID, "province");
    }


    public static void setUserLabel(String userLabel) {
        setString(ID, "label", userLabel);
    }

    public static String getUserLabel() {
        return getString(ID, "label", "");
    }

    public static String getUserLabel(String defaultValue) {
        return getString(ID, "label", defaultValue);
    }

    public static void removeUserLabel() {
        remove(ID, "label");
    }


    public static void setUserSign(String userSign) {
        setString(ID, "sign", userSign);
    }

    public static String getUserSign() {
        return getString(ID, "sign", "");
    }

    public static String getUserSign(String defaultValue) {
        return getString(ID, "sign", defaultValue);
    }

    public static void removeUserSign() {
        remove(ID, "sign");
    }


    public static void setUserNameplate(int nameplate) {
        setInt(ID, "userNameplate", nameplate);
    }

    public static int getUserNameplate() {
        return getInt(ID, "userNameplate", 0);
    }

    public static int getUserNameplate(int defaultValue) {
        return getInt(ID, "userNameplate", defaultValue);
    }

    public static void removeUserNameplate() {
        remove(ID, "userNameplate");
    }

    /**
     * The login type is stored as an int with 0 as the fallback; saveLoginInfo writes it together
     * with the username and token.
     */
    public static void setLoginType(int loginType) {
        setInt(ID, "login_type", loginType);
    }

    public static int getLoginType() {
        return getInt(ID, "login_type", 0);
    }

    public static int getLoginType(int defaultValue) {
        return getInt(ID, "login_type", defaultValue);
    }

    public static void removeLoginType() {
        remove(ID, "login_type");
    }

    /**
     * The token is held as a plain string under ursToken; getUrsToken returns empty when none is
     * stored.
     */
    public static void setUrsToken(String urstoken) {
        setString(ID, "ursToken", urstoken);
    }

    public static void removeUrsToken() {
        remove(ID, "ursToken");
    }

    public static String getUrsToken() {
        return getString(ID, "ursToken", "");
    }

    public static String getUrsToken(String defaultValue) {
        return getString(ID, "ursToken", defaultValue);
    }

    /**
     * Delegates to getLoginState with its false fallback, so the answer depends only on the
     * loginstate flag and not on whether a uid or token is stored.
     */
    public static boolean isLogin() {
        return getLoginState();
    }

    /**
     * Phone number used for login, kept separate from the bound phone stored under
     * user_bind_phone.
     */
    public static void setLoginPhoneNumber(String phoneNumber) {
        setString(ID, "login_phone_number", phoneNumber);
    }

    public static void removeLoginPhoneNumber() {
        remove(ID, "login_phone_number");
    }

    public static String getLoginPhoneNumber() {
        return getString(ID, "login_phone_number", "");
    }

    public static String getLoginPhoneNumber(String defaultValue) {
        return getString(ID, "login_phone_number", defaultValue);
    }

    /**
     * First writes the uid through setUserUID, then writes uid, eid, cid and account through the
     * SharedPreferences view; if getSharedPref returns null, only the uid is saved and the other
     * three are skipped without any signal to the caller.
     */
    public static void saveUserAccount(String uid, String eid, String cid, String account) {
        setUserUID(uid);
        SharedPreferences sp = getSharedPref();
        if (sp != null) {
            // These keys match the ones read by getUserEID, getUserCCID and getUserAccount, so
            // those getters see the values only while getSharedPref and the base-class helpers
            // resolve to the same store. apply() updates memory at once, persists in the
            // background and returns no success result.
            sp.edit().putString("uid", uid)
                    .putString("eid", eid)
                    .putString("cid", cid)
                    .putString("account", account)
                    .apply();
        }
    }

    /**
     * Writes the username, token and login type in that order through their own setters; nothing
     * here checks the values before they reach those setters.
     */
    public static void saveLoginInfo(String username, String ursToken, int loginType) {
        setUserName(username);
        setUrsToken(ursToken);
        setLoginType(loginType);

        // The log line records the login type and username and leaves the token out.
        Log.i("LoginInfo_SAVE", "UserConfig saveLoginInfo loginType: " + loginType + " userName: " + username, false);
    }

    /**
     * The privilege level is an int with 0 as the fallback, stored apart from the P, V and wealth
     * levels above.
     */
    public static void setPrivilegeLevel(int privilegeLevel) {
        setInt(ID, "privilege_level", privilegeLevel);
    }

    public static int getPrivilegeLevel() {
        return getInt(ID, "privilege_level", 0);
    }

    public static int getPrivilegeLevel(int defaultValue) {
        return getInt(ID, "privilege_level", defaultValue);
    }

    public static void removePrivilegeLevel() {
        remove(ID, "privilege_level");
    }


    /**
     * The username key is distinct from userNickName; this is the value that saveLoginInfo fills
     * in.
     */
    public static void setUserName(String userName) {
        setString(ID, "username", userName);
    }

    public static String getUserName() {
        return getString(ID, "username", "");
    }

    public static String getUserName(String defaultValue) {
        return getString(ID, "username", defaultValue);
    }

    public static void removeUserName() {
        remove(ID, "username");
    }


    /**
     * Bound phone number, distinct from the login_phone_number entry kept by setLoginPhoneNumber.
     */
    public static void setBindPhone(String bindPhone) {
        setString(ID, "user_bind_phone", bindPhone);
    }

    public static String getBindPhone() {
        return getString(ID, "user_bind_phone", "");
    }

    public static String getBindPhone(String defaultValue) {
        return getString(ID, "user_bind_phone", defaultValue);
    }

    public static void removeBindPhone() {
        remove(ID, "user_bind_phone");
    }


    /**
     * Written with LiveAppUtils.saveMmkvBoolean, like the login flag, while the getters below read
     * with getBoolean under the same key, so both paths must resolve to the same store.
     */
    public static void setRealBindPhone(boolean originalPhone) {
        LiveAppUtils.saveMmkvBoolean(ID, "user_real_bind_phone", originalPhone);
    }

    /**
     * An unset value reads as true, the opposite of the other boolean flags in this class, which
     * fall back to false.
     */
    public static boolean getRealBindPhone() {
        //默认已实名认证
        return getBoolean(ID, "user_real_bind_phone", true);
    }

    /**
     * The caller's fallback replaces the true fallback used by the no-argument getter.
     */
    public static boolean getRealBindPhone(boolean defaultValue) {
        return getBoolean(ID, "user_real_bind_phone", defaultValue);
    }

    public static void removeRealBindPhone() {
        remove(ID, "user_real_bind_phone");
    }

    /**
     * Uses the same saveMmkvBoolean write path as the other flags; an unset status reads as false.
     */
    public static void setUserZhimaBindStatus(boolean authPassed) {
        LiveAppUtils.saveMmkvBoolean(ID, "user_zhima_bind_status", authPassed);
    }

    public static boolean getUserZhimaBindStatus() {
        return getBoolean(ID, "user_zhima_bind_status", false);
    }

    public static boolean getUserZhimaBindStatus(boolean defaultValue) {
        return getBoolean(ID, "user_zhima_bind_status", defaultValue);
    }

    public static void removeUserZhimaBindStatus() {
        remove(ID, "user_zhima_bind_status");
    }


    /**
     * Kept as an opaque string under biz_no; the getter returns empty when nothing is stored.
     */
    public static void setZhiMaAuthBizNo(String bizNo) {
        setString(ID, "biz_no", bizNo);
    }

    public static String getZhiMaAuthBizNo() {
        return getString(ID, "biz_no", "");
    }

    public static String getZhiMaAuthBizNo(String defaultValue) {
        return getString(ID, "biz_no", defaultValue);
    }

    public static void removeZhiMaAuthBizNo() {
        remove(ID, "biz_no");
    }


    public static void setUserAlipayNickAvatar(String avatar) {
        setString(ID, "user_alipay_avatar", avatar);
    }

    public static String getUserAlipayNickAvatar() {
        return getString(ID, "user_alipay_avatar", "");
    }

    public static String getUserAlipayNickAvatar(String defaultValue) {
        return getString(ID, "user_alipay_avatar", defaultValue);
    }

    public static void removeUserAlipayNickAvatar() {
        remove(ID, "user_alipay_avatar");
    }


    public static void setUserAlipayNickName(String nickName) {
        setString(ID, "user_alipay_name", nickName);
    }

    public static String getUserAlipayNickName() {
        return getString(ID, "user_alipay_name", "");
    }

    public static String getUserAlipayNickName(String defaultValue) {
        return getString(ID, "user_alipay_name", defaultValue);
    }

    public static void removeUserAlipayNickName() {
        remove(ID, "user_alipay_name");
    }


    /**
     * The Alipay bind flag is written through saveMmkvBoolean and read back with a false fallback,
     * matching the Zhima status flag.
     */
    public static void setUserAlipayBindStatus(boolean authPassed) {
        LiveAppUtils.saveMmkvBoolean(ID, "user_alipay_bind_status", authPassed);
    }

    public static boolean getUserAlipayBindStatus() {
        return getBoolean(ID, "user_alipay_bind_status", false);
    }

    public static boolean getUserAlipayBindStatus(boolean defaultValue) {
        return getBoolean(ID, "user_alipay_bind_status", defaultValue);
    }

    public static void removeUserAlipayBindStatus() {
        remove(ID, "user_alipay_bind_status");
    }


    /**
     * The upload URL and the URI below are kept under separate keys, so clearing one leaves the
     * other in place.
     */
    public static void setVideoAuthUploadUrl(String uploadUrl) {
        setString(ID, "video_auth_upload_url", uploadUrl);
    }

    public static String getVideoAuthUploadUrl() {
        return getString(ID, "video_auth_upload_url", "");
    }

    public static String getVideoAuthUploadUrl(String defaultValue) {
        return getString(ID, "video_auth_upload_url", defaultValue);
    }

    public static void removeVideoAuthUploadUrl() {
        remove(ID, "video_auth_upload_url");
    }

    public static void setVideoAuthUri(String uri) {
        setString(ID, "video_auth_uri", uri);
    }

    public static String getVideoAuthUri() {
        return getString(ID, "video_auth_uri", "");
    }

    public static String getVideoAuthUri(String defaultValue) {
        return getString(ID, "video_auth_uri", defaultValue);
    }

    public static void removeVideoAuthUri() {
        remove(ID, "video_auth_uri");
    }

    /**
     * Delegates to the base-class clear for the ID store; every accessor in this class shares that
     * store, so whatever it removes includes the login flag that isLogin reads.
     */
    public static void clear() {
        clear(ID);
    }

    /**
     * Returns the SharedPreferences view that LiveAppUtils gives for the ID store; saveUserAccount
     * null-checks this result before editing.
     */
    public static SharedPreferences getSharedPref() {
        return LiveAppUtils.getMmkvPrefs(ID);
    }

}
