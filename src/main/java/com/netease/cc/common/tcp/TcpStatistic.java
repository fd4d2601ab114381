/*
 * Keeps static tables for received TCP broadcasts. descs maps keys of the form "sid N cid M" to
 * human-readable descriptions, and recvRecordTotal and recvRecordLastInterval hold an Info count
 * and byte size per key. sortByCount and sortBySize copy the entries of recvRecordTotal, sort them
 * in descending order and pass them to printMap, which logs each entry with its description when
 * descs has one. init fills descs and returns at once when inited is already true.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TcpStatistic {

    public static boolean isInRoom = false;
    public static long enterRoomTime = 0;
    /**
     * Checked at the start of init. When it is true, init returns without touching descs.
     */
    public static boolean inited = false;

    /**
     * Plain HashMap read by both sort methods. Its keys must use the same "sid N cid M" text as
     * descs, or printMap finds no description.
     */
    public static Map<String, Info> recvRecordTotal = new HashMap<String, Info>();
    public static Map<String, Info> recvRecordLastInterval = new HashMap<String, Info>();
    /**
     * Filled by init and looked up only in printMap. A key with no entry is logged with an empty
     * description.
     */
    public static Map<String, String> descs = new HashMap<String, String>();
    public static long lastLogTime = System.currentTimeMillis();


    public static void setExitRoom(){
    }

    public static void setEnterRoom(){
    }

    public static void init(){
        if(inited) {
            return;
        }

        // Produces the key "sid 512 cid 32780". The spacing must match exactly for the lookup in
        // printMap to succeed.
        String key = new StringBuilder().append("sid ").append(512).append(" cid ").append(32780).toString();
        descs.put(key, "用户进入频道广播");

        key = new StringBuilder().append("sid ").append(512).append(" cid ").append(32783).toString();
        descs.put(key, "用户离开频道广播");

        key = new StringBuilder().append("sid ").append(512).append(" cid ").append(32784).toString();
        descs.put(key, "进频道资源位广播");

        key = new StringBuilder().append("sid ").append(515).append(" cid ").append(32785).toString();
        descs.put(key, "公屏聊天");

        key = new StringBuilder().append("sid ").append(6144).append(" cid ").append(7).toString();
        descs.put(key, "麦序列表变化广播");

        key = new StringBuilder().append("sid ").append(6144).append(" cid ").append(10).toString();
        descs.put(key, "房间人数变化广播");

        key = new StringBuilder().append("sid ").append(40971).append(" cid ").append(11).toString();
        descs.put(key, "尾灯广播");

        key = new StringBuilder().append("sid ").append(40971).append(" cid ").append(17).toString();
        descs.put(key, "铭牌广播");

        key = new StringBuilder().append("sid ").append(40973).append(" cid ").append(40).toString();
        descs.put(key, "flash特效广播");

        key = new StringBuilder().append("sid ").append(40974).append(" cid ").append(2).toString();
        descs.put(key, "娱乐通用横幅广播");

        key = new StringBuilder().append("sid ").append(40983).append(" cid ").append(149).toString();
        descs.put(key, "旧的手机用户进场通知，要下掉了");

        key = new StringBuilder().append("sid ").append(40990).append(" cid ").append(8).toString();
        descs.put(key, "财富等级较高用户进场广播，要废弃");

        key = new StringBuilder().append("sid ").append(40969).append(" cid ").append(3012).toString();
        descs.put(key, "加群广播");

        key = new StringBuilder().append("sid ").append(41016).append(" cid ").append(4).toString();
        descs.put(key, "游戏送礼单条广播");

        key = new StringBuilder().append("sid ").append(41018).append(" cid ").append(5).toString();
        descs.put(key, "老的游戏周榜，要下掉了");

        key = new StringBuilder().append("sid ").append(41025).append(" cid ").append(3).toString();
        descs.put(key, "通用横幅广播，原生没用");

        key = new StringBuilder().append("sid ").append(41025).append(" cid ").append(10).toString();
        descs.put(key, "跑马灯公屏广播，原生没用");

        key = new StringBuilder().append("sid ").append(41025).append(" cid ").append(17).toString();
        descs.put(key, "手机礼物横幅广播");

        key = new StringBuilder().append("sid ").append(41116).append(" cid ").append(1).toString();
        descs.put(key, "幸运礼物奖池广播");

        key = new StringBuilder().append("sid ").append(41116).append(" cid ").append(2).toString();
        descs.put(key, "幸运礼物中奖列表广播");

        key = new StringBuilder().append("sid ").append(41146).append(" cid ").append(5).toString();
        descs.put(key, "新系统消息广播");

        key = new StringBuilder().append("sid ").append(41159).append(" cid ").append(1).toString();
        descs.put(key, "送礼合并广播");

        key = new StringBuilder().append("sid ").append(41298).append(" cid ").append(4).toString();
        descs.put(key, "娱乐礼物横幅广播");

        key = new StringBuilder().append("sid ").append(41300).append(" cid ").append(5).toString();
        descs.put(key, "点赞广播");

        key = new StringBuilder().append("sid ").append(41342).append(" cid ").append(8).toString();
        descs.put(key, "幸运抽奖报名人数广播");

        key = new StringBuilder().append("sid ").append(41344).append(" cid ").append(805).toString();
        descs.put(key, "尖叫鸡插件&页面信息变化广播");

        key = new StringBuilder().append("sid ").append(41344).append(" cid ").append(947).toString();
        descs.put(key, "送礼排行榜，原生没用");

        key = new StringBuilder().append("sid ").append(41485).append(" cid ").append(4).toString();
        descs.put(key, "贡献榜广播");

        key = new StringBuilder().append("sid ").append(41493).append(" cid ").append(1).toString();
        descs.put(key, "贵宾席首页变化广播，原生没用");

        key = new StringBuilder().append("sid ").append(41493).append(" cid ").append(3).toString();
        descs.put(key, "贵宾席人数变化广播");

        key = new StringBuilder().append("sid ").append(41549).append(" cid ").append(1).toString();
        descs.put(key, "粉丝榜变化广播");

        key = new StringBuilder().append("sid ").append(41580).append(" cid ").append(3).toString();
        descs.put(key, "娱乐周星榜广播");

        key = new StringBuilder().append("sid ").append(41584).append(" cid ").append(5).toString();
        descs.put(key, "第五人格推理插件&页面信息变化广播");

        key = new StringBuilder().append("sid ").append(41594).append(" cid ").append(5).toString();
        descs.put(key, "荒野行动追击插件&页面信息变化广播，原生没用");

        key = new StringBuilder().append("sid ").append(41619).append(" cid ").append(13).toString();
        descs.put(key, "成长体系升级广播");

        key = new StringBuilder().append("sid ").append(41628).append(" cid ").append(5).toString();
        descs.put(key, "阴阳师活动插件&页面信息变化广播");

        key = new StringBuilder().append("sid ").append(41657).append(" cid ").append(2).toString();
        descs.put(key, "年度主播赛信息变化广播");

        key = new StringBuilder().append("sid ").append(41657).append(" cid ").append(101).toString();
        descs.put(key, "年度里程碑变化广播");

        key = new StringBuilder().append("sid ").append(41657).append(" cid ").append(201).toString();
        descs.put(key, "年度公会赛信息变化广播");


    }

    public static void statistic(short sid, short cid, JsonData data) {
    }

    /**
     * Per-key tally: count is meant for the number of messages received and size for their total
     * bytes. Both start at zero.
     */
    public static class Info{
        public int count = 0;
        public int size = 0;
    }

    static class CountValueComparator implements Comparator<Map.Entry<String, Info>> {
        public int compare(Map.Entry<String,Info> m, Map.Entry<String,Info> n)
        {
            // Sorts in descending order of count. Example: counts 5 and 3 return -1, so the entry
            // with 5 comes first. Equal counts return 0.
            return m.getValue().count > n.getValue().count  ? -1 : (m.getValue().count == n.getValue().count ? 0 : 1);
        }
    }

    static class SizeValueComparator implements Comparator<Map.Entry<String, Info>> {
        public int compare(Map.Entry<String, Info> m, Map.Entry<String, Info> n)
        {
            // Same descending rule as CountValueComparator, applied to size instead of count.
            return m.getValue().size > n.getValue().size  ? -1 : (m.getValue().size == n.getValue().size ? 0 : 1);
        }
    }

    public static void printMap( List<Map.Entry<String,Info>> l){
        for (Map.Entry<String,Info> entry : l)
        {
            String key = entry.getKey();
            String name = descs.get(key);

            // Every entry is logged under the "total" label, whichever comparator ordered the
            // list.
            Log.i("TAG_CONNECT", "total statistic " + key + " total count " + entry.getValue().count + " total size " + entry.getValue().size + " desc " + (name == null ? "" : name), true);
        }
    }


    public static void sortByCount(){

        Log.i("TAG_CONNECT", "sort by count begin >>>>>>>>", true);

        // The entry set is copied into a list because a HashMap has no order that can be sorted in
        // place. Collections.sort is stable, so ties keep the map's iteration order.
        List<Map.Entry<String,Info>> l = new ArrayList<Map.Entry<String,Info>>(recvRecordTotal.entrySet());
        Collections.sort(l,new CountValueComparator());

        printMap(l);

        Log.i("TAG_CONNECT", "sort by count finish >>>>>>>>", true);
    }

    public static void sortBySize(){
        Log.i("TAG_CONNECT", "sort by size begin >>>>>>>>", true);

        List<Map.Entry<String,Info>> l = new ArrayList<Map.Entry<String,Info>>(recvRecordTotal.entrySet());
        // Works on the same snapshot approach as sortByCount, only with SizeValueComparator.
        Collections.sort(l,new SizeValueComparator());

        printMap(l);


        Log.i("TAG_CONNECT", "sort by size finish >>>>>>>>", true);
    }

}
