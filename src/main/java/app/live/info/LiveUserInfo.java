/*
 * Holds the anchor's identity, quality, mode and device data and turns it into one flat JSON
 * object for the live engine; toJson is the only behavior and reads every field once.
 */
package app.live.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anchor's info handed to the live engine (CCLiveEngine.setUserInfo).
 */
public class LiveUserInfo {
    public int uid;
    public int avatarId;
    public int nicknameId;
    public int roleType;
    public int minQuality;
    public int maxQuality;
    public int liveMode;
    public int liveUrlId;
    public int captureType;
    public int clientType;
    public int sourceType;
    public String category;
    public String deviceSn;
    public String deviceModel;
    public String liveId;
    public String liveTitle;
    public String userToken;

    /**
     * Returns null when the object cannot be built.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            // The same uid is written twice, under "uid" and under "ccid".
            obj.put("ccid", uid);
            obj.put("avatar", avatarId);
            obj.put("nickname", nicknameId);
            obj.put("role", roleType);
            // Key names do not follow field names here: minQuality is stored as "roomid" and
            // maxQuality as "channelid".
            obj.put("roomid", minQuality);
            obj.put("channelid", maxQuality);
            obj.put("livemode", liveMode);
            obj.put("liveurl", liveUrlId);
            obj.put("capturetype", captureType);
            obj.put("clienttype", clientType);
            obj.put("source", sourceType);
            // For the String fields, org.json's put drops the key when the value is null, so an
            // unset category, device, id, title or token is absent from the output rather than
            // null.
            obj.put("category", category);
            obj.put("devicesn", deviceSn);
            obj.put("devicename", deviceModel);
            obj.put("liveid", liveId);
            obj.put("title", liveTitle);
            obj.put("token", userToken);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }
}
