/*
 * Holds four static lookup tables that pair emoticon name strings with raw resource ids: one
 * name-to-id map and one id-to-name map for the h-prefixed resources, and the same pair for the
 * x-prefixed resources. The class has no methods, so callers read the public maps directly, with
 * get(name) giving a resource id and get(id) giving a name back. All four maps are filled once, in
 * the static initializer, which the JVM runs to completion before any other class can read a
 * FaceMap field. Nothing derives a reverse map from its forward map, so each pair has to be kept
 * in step by hand. The fields are public and non-final, so other code can still add, remove or
 * replace entries after initialization.
 */
package com.galvatix.pp.activities.ui.model.faceModel;

import android.annotation.SuppressLint;

import com.galvatix.pp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情Map集合，没有任何的生成算法，需要手动创建
 */
@SuppressLint({ "UseSparseArrays", "UseSparseArrays" })
public class FaceMap {
    // Name-to-id map for the h-prefixed resources. HashMap rounds the capacity of 110 up to 128
    // buckets and, with the default load factor of 0.75, resizes once its size passes 96. The 104
    // distinct names put below therefore cause one resize to 256 while the static block runs.
    // Lookup uses exact String equality, and a name that is not present returns null.
    public static Map<String, Integer> faceNameToDrawableIdTencent = new HashMap<String, Integer>(110);
    // Name-to-id map for the x-prefixed resources. Its 81 entries stay under the threshold of 96
    // that comes from capacity 110, so this map never resizes during initialization.
    public static Map<String, Integer> faceNameToDrawableIdSina = new HashMap<String, Integer>(110);

    // Reverse of the h name map, keyed by the boxed int resource id; passing an int to get
    // autoboxes it. Any id other than the 105 h-resources returns null, and calling a method on
    // that result throws NullPointerException.
    public static Map<Integer, String> drawableIdToFaceNameTencent = new HashMap<Integer, String>(110);
    // Reverse of the x name map, holding one name for each of the 81 x-resources; any other id
    // returns null.
    public static Map<Integer, String> drawableIdToFaceNameSina = new HashMap<Integer, String>(110);

    static {
        /* 腾讯微博的表情符-图片映射表 */
        faceNameToDrawableIdTencent.put("调皮", R.raw.h000);
        // Entries go in resource order, starting at h000. Order only matters where a name repeats,
        // because a later put with an existing key replaces the id stored earlier.
        faceNameToDrawableIdTencent.put("呲牙", R.raw.h001);
        faceNameToDrawableIdTencent.put("惊讶", R.raw.h002);
        faceNameToDrawableIdTencent.put("难过", R.raw.h003);
        faceNameToDrawableIdTencent.put("酷", R.raw.h004);
        faceNameToDrawableIdTencent.put("冷汗", R.raw.h005);
        faceNameToDrawableIdTencent.put("抓狂", R.raw.h006);
        faceNameToDrawableIdTencent.put("吐", R.raw.h007);
        faceNameToDrawableIdTencent.put("偷笑", R.raw.h008);
        faceNameToDrawableIdTencent.put("可爱", R.raw.h009);
        faceNameToDrawableIdTencent.put("白眼", R.raw.h010);
        faceNameToDrawableIdTencent.put("傲慢", R.raw.h011);
        faceNameToDrawableIdTencent.put("微笑", R.raw.h012);
        faceNameToDrawableIdTencent.put("撇嘴", R.raw.h013);
        faceNameToDrawableIdTencent.put("色", R.raw.h014);
        faceNameToDrawableIdTencent.put("发呆", R.raw.h015);
        faceNameToDrawableIdTencent.put("得意", R.raw.h016);
        faceNameToDrawableIdTencent.put("流泪", R.raw.h017);
        faceNameToDrawableIdTencent.put("害羞", R.raw.h018);
        // The key includes the three ASCII dots, so lookup text has to contain them exactly. The x
        // set stores this character bare, without dots, at x015.
        faceNameToDrawableIdTencent.put("嘘...", R.raw.h019);
        faceNameToDrawableIdTencent.put("困", R.raw.h020);
        faceNameToDrawableIdTencent.put("尴尬", R.raw.h021);
        faceNameToDrawableIdTencent.put("发怒", R.raw.h022);
        faceNameToDrawableIdTencent.put("大哭", R.raw.h023);
        faceNameToDrawableIdTencent.put("流汗", R.raw.h024);
        faceNameToDrawableIdTencent.put("再见", R.raw.h025);
        faceNameToDrawableIdTencent.put("敲打", R.raw.h026);
        faceNameToDrawableIdTencent.put("擦汗", R.raw.h027);
        faceNameToDrawableIdTencent.put("委屈", R.raw.h028);
        faceNameToDrawableIdTencent.put("疑问", R.raw.h029);
        faceNameToDrawableIdTencent.put("睡", R.raw.h030);
        faceNameToDrawableIdTencent.put("亲亲", R.raw.h031);
        faceNameToDrawableIdTencent.put("憨笑", R.raw.h032);
        // This name was already put with h000, and this put replaces that value. Looking the name
        // up returns h033, and the forward map ends with 104 keys while the reverse map holds 105.
        faceNameToDrawableIdTencent.put("调皮", R.raw.h033);
        faceNameToDrawableIdTencent.put("阴险", R.raw.h034);
        faceNameToDrawableIdTencent.put("奋斗", R.raw.h035);
        faceNameToDrawableIdTencent.put("右哼哼", R.raw.h036);
        faceNameToDrawableIdTencent.put("拥抱", R.raw.h037);
        faceNameToDrawableIdTencent.put("坏笑", R.raw.h038);
        faceNameToDrawableIdTencent.put("鄙视", R.raw.h039);
        faceNameToDrawableIdTencent.put("晕", R.raw.h040);
        faceNameToDrawableIdTencent.put("大兵", R.raw.h041);
        faceNameToDrawableIdTencent.put("可怜", R.raw.h042);
        faceNameToDrawableIdTencent.put("饥饿", R.raw.h043);
        faceNameToDrawableIdTencent.put("咒骂", R.raw.h044);
        faceNameToDrawableIdTencent.put("抠鼻", R.raw.h045);
        faceNameToDrawableIdTencent.put("鼓掌", R.raw.h046);
        faceNameToDrawableIdTencent.put("糗大了", R.raw.h047);
        faceNameToDrawableIdTencent.put("左哼哼", R.raw.h048);
        faceNameToDrawableIdTencent.put("哈欠", R.raw.h049);
        faceNameToDrawableIdTencent.put("快哭了", R.raw.h050);
        faceNameToDrawableIdTencent.put("吓", R.raw.h051);
        faceNameToDrawableIdTencent.put("闭嘴", R.raw.h052);
        faceNameToDrawableIdTencent.put("惊恐", R.raw.h053);
        faceNameToDrawableIdTencent.put("示爱", R.raw.h054);
        faceNameToDrawableIdTencent.put("爱心", R.raw.h055);
        faceNameToDrawableIdTencent.put("心碎", R.raw.h056);
        faceNameToDrawableIdTencent.put("蛋糕", R.raw.h057);
        faceNameToDrawableIdTencent.put("闪电", R.raw.h058);
        faceNameToDrawableIdTencent.put("炸弹", R.raw.h059);
        faceNameToDrawableIdTencent.put("刀", R.raw.h060);
        faceNameToDrawableIdTencent.put("足球", R.raw.h061);
        faceNameToDrawableIdTencent.put("瓢虫", R.raw.h062);
        faceNameToDrawableIdTencent.put("便便", R.raw.h063);
        faceNameToDrawableIdTencent.put("咖啡", R.raw.h064);
        faceNameToDrawableIdTencent.put("饭", R.raw.h065);
        faceNameToDrawableIdTencent.put("猪头", R.raw.h066);
        faceNameToDrawableIdTencent.put("玫瑰", R.raw.h067);
        faceNameToDrawableIdTencent.put("凋谢", R.raw.h068);
        faceNameToDrawableIdTencent.put("月亮", R.raw.h069);
        faceNameToDrawableIdTencent.put("太阳", R.raw.h070);
        faceNameToDrawableIdTencent.put("礼物", R.raw.h071);
        faceNameToDrawableIdTencent.put("强", R.raw.h072);
        faceNameToDrawableIdTencent.put("弱", R.raw.h073);
        faceNameToDrawableIdTencent.put("握手", R.raw.h074);
        faceNameToDrawableIdTencent.put("胜利", R.raw.h075);
        faceNameToDrawableIdTencent.put("抱拳", R.raw.h076);
        faceNameToDrawableIdTencent.put("勾引", R.raw.h077);
        faceNameToDrawableIdTencent.put("拳头", R.raw.h078);
        faceNameToDrawableIdTencent.put("差劲", R.raw.h079);
        faceNameToDrawableIdTencent.put("爱你", R.raw.h080);
        // Keys are case-sensitive. This set uses uppercase "NO" and "OK", while the x set uses
        // lowercase "ok", so get("ok") on this map returns null.
        faceNameToDrawableIdTencent.put("NO", R.raw.h081);
        faceNameToDrawableIdTencent.put("OK", R.raw.h082);
        faceNameToDrawableIdTencent.put("爱情", R.raw.h083);
        faceNameToDrawableIdTencent.put("飞吻", R.raw.h084);
        faceNameToDrawableIdTencent.put("跳跳", R.raw.h085);
        faceNameToDrawableIdTencent.put("发抖", R.raw.h086);
        faceNameToDrawableIdTencent.put("怄火", R.raw.h087);
        faceNameToDrawableIdTencent.put("转圈", R.raw.h088);
        faceNameToDrawableIdTencent.put("磕头", R.raw.h089);
        faceNameToDrawableIdTencent.put("回头", R.raw.h090);
        faceNameToDrawableIdTencent.put("跳绳", R.raw.h091);
        faceNameToDrawableIdTencent.put("挥手", R.raw.h092);
        faceNameToDrawableIdTencent.put("激动", R.raw.h093);
        faceNameToDrawableIdTencent.put("街舞", R.raw.h094);
        faceNameToDrawableIdTencent.put("献吻", R.raw.h095);
        faceNameToDrawableIdTencent.put("左太极", R.raw.h096);
        faceNameToDrawableIdTencent.put("右太极", R.raw.h097);
        faceNameToDrawableIdTencent.put("菜刀", R.raw.h098);
        faceNameToDrawableIdTencent.put("西瓜", R.raw.h099);
        faceNameToDrawableIdTencent.put("啤酒", R.raw.h100);
        faceNameToDrawableIdTencent.put("骷髅", R.raw.h101);
        faceNameToDrawableIdTencent.put("篮球", R.raw.h102);
        faceNameToDrawableIdTencent.put("乒乓", R.raw.h103);
        // Last forward h entry. The 105 puts, h000 through h104, leave 104 keys because one name
        // is put twice.
        faceNameToDrawableIdTencent.put("折磨", R.raw.h104);

        // Repeats every pair above with key and value swapped. When an emoticon is added or
        // renamed, both blocks must change, or a lookup in one direction will miss it.
        drawableIdToFaceNameTencent.put(R.raw.h000, "调皮");
        drawableIdToFaceNameTencent.put(R.raw.h001, "呲牙");
        drawableIdToFaceNameTencent.put(R.raw.h002, "惊讶");
        drawableIdToFaceNameTencent.put(R.raw.h003, "难过");
        drawableIdToFaceNameTencent.put(R.raw.h004, "酷");
        drawableIdToFaceNameTencent.put(R.raw.h005, "冷汗");
        drawableIdToFaceNameTencent.put(R.raw.h006, "抓狂");
        drawableIdToFaceNameTencent.put(R.raw.h007, "吐");
        drawableIdToFaceNameTencent.put(R.raw.h008, "偷笑");
        drawableIdToFaceNameTencent.put(R.raw.h009, "可爱");
        drawableIdToFaceNameTencent.put(R.raw.h010, "白眼");
        drawableIdToFaceNameTencent.put(R.raw.h011, "傲慢");
        drawableIdToFaceNameTencent.put(R.raw.h012, "微笑");
        drawableIdToFaceNameTencent.put(R.raw.h013, "撇嘴");
        drawableIdToFaceNameTencent.put(R.raw.h014, "色");
        drawableIdToFaceNameTencent.put(R.raw.h015, "发呆");
        drawableIdToFaceNameTencent.put(R.raw.h016, "得意");
        drawableIdToFaceNameTencent.put(R.raw.h017, "流泪");
        drawableIdToFaceNameTencent.put(R.raw.h018, "害羞");
        drawableIdToFaceNameTencent.put(R.raw.h019, "嘘...");
        drawableIdToFaceNameTencent.put(R.raw.h020, "困");
        drawableIdToFaceNameTencent.put(R.raw.h021, "尴尬");
        drawableIdToFaceNameTencent.put(R.raw.h022, "发怒");
        drawableIdToFaceNameTencent.put(R.raw.h023, "大哭");
        drawableIdToFaceNameTencent.put(R.raw.h024, "流汗");
        drawableIdToFaceNameTencent.put(R.raw.h025, "再见");
        drawableIdToFaceNameTencent.put(R.raw.h026, "敲打");
        drawableIdToFaceNameTencent.put(R.raw.h027, "擦汗");
        drawableIdToFaceNameTencent.put(R.raw.h028, "委屈");
        drawableIdToFaceNameTencent.put(R.raw.h029, "疑问");
        drawableIdToFaceNameTencent.put(R.raw.h030, "睡");
        drawableIdToFaceNameTencent.put(R.raw.h031, "亲亲");
        drawableIdToFaceNameTencent.put(R.raw.h032, "憨笑");
        // Ids are distinct keys, so h000 and h033 both map to the same name here. Going id→name→id
        // from h000 therefore ends at h033, not h000.
        drawableIdToFaceNameTencent.put(R.raw.h033, "调皮");
        drawableIdToFaceNameTencent.put(R.raw.h034, "阴险");
        drawableIdToFaceNameTencent.put(R.raw.h035, "奋斗");
        drawableIdToFaceNameTencent.put(R.raw.h036, "右哼哼");
        drawableIdToFaceNameTencent.put(R.raw.h037, "拥抱");
        drawableIdToFaceNameTencent.put(R.raw.h038, "坏笑");
        drawableIdToFaceNameTencent.put(R.raw.h039, "鄙视");
        drawableIdToFaceNameTencent.put(R.raw.h040, "晕");
        drawableIdToFaceNameTencent.put(R.raw.h041, "大兵");
        drawableIdToFaceNameTencent.put(R.raw.h042, "可怜");
        drawableIdToFaceNameTencent.put(R.raw.h043, "饥饿");
        drawableIdToFaceNameTencent.put(R.raw.h044, "咒骂");
        drawableIdToFaceNameTencent.put(R.raw.h045, "抠鼻");
        drawableIdToFaceNameTencent.put(R.raw.h046, "鼓掌");
        drawableIdToFaceNameTencent.put(R.raw.h047, "糗大了");
        drawableIdToFaceNameTencent.put(R.raw.h048, "左哼哼");
        drawableIdToFaceNameTencent.put(R.raw.h049, "哈欠");
        drawableIdToFaceNameTencent.put(R.raw.h050, "快哭了");
        drawableIdToFaceNameTencent.put(R.raw.h051, "吓");
        drawableIdToFaceNameTencent.put(R.raw.h052, "闭嘴");
        drawableIdToFaceNameTencent.put(R.raw.h053, "惊恐");
        drawableIdToFaceNameTencent.put(R.raw.h054, "示爱");
        drawableIdToFaceNameTencent.put(R.raw.h055, "爱心");
        drawableIdToFaceNameTencent.put(R.raw.h056, "心碎");
        drawableIdToFaceNameTencent.put(R.raw.h057, "蛋糕");
        drawableIdToFaceNameTencent.put(R.raw.h058, "闪电");
        drawableIdToFaceNameTencent.put(R.raw.h059, "炸弹");
        drawableIdToFaceNameTencent.put(R.raw.h060, "刀");
        drawableIdToFaceNameTencent.put(R.raw.h061, "足球");
        drawableIdToFaceNameTencent.put(R.raw.h062, "瓢虫");
        drawableIdToFaceNameTencent.put(R.raw.h063, "便便");
        drawableIdToFaceNameTencent.put(R.raw.h064, "咖啡");
        drawableIdToFaceNameTencent.put(R.raw.h065, "饭");
        drawableIdToFaceNameTencent.put(R.raw.h066, "猪头");
        drawableIdToFaceNameTencent.put(R.raw.h067, "玫瑰");
        drawableIdToFaceNameTencent.put(R.raw.h068, "凋谢");
        drawableIdToFaceNameTencent.put(R.raw.h069, "月亮");
        drawableIdToFaceNameTencent.put(R.raw.h070, "太阳");
        drawableIdToFaceNameTencent.put(R.raw.h071, "礼物");
        drawableIdToFaceNameTencent.put(R.raw.h072, "强");
        drawableIdToFaceNameTencent.put(R.raw.h073, "弱");
        drawableIdToFaceNameTencent.put(R.raw.h074, "握手");
        drawableIdToFaceNameTencent.put(R.raw.h075, "胜利");
        drawableIdToFaceNameTencent.put(R.raw.h076, "抱拳");
        drawableIdToFaceNameTencent.put(R.raw.h077, "勾引");
        drawableIdToFaceNameTencent.put(R.raw.h078, "拳头");
        drawableIdToFaceNameTencent.put(R.raw.h079, "差劲");
        drawableIdToFaceNameTencent.put(R.raw.h080, "爱你");
        drawableIdToFaceNameTencent.put(R.raw.h081, "NO");
        drawableIdToFaceNameTencent.put(R.raw.h082, "OK");
        drawableIdToFaceNameTencent.put(R.raw.h083, "爱情");
        drawableIdToFaceNameTencent.put(R.raw.h084, "飞吻");
        drawableIdToFaceNameTencent.put(R.raw.h085, "跳跳");
        drawableIdToFaceNameTencent.put(R.raw.h086, "发抖");
        drawableIdToFaceNameTencent.put(R.raw.h087, "怄火");
        drawableIdToFaceNameTencent.put(R.raw.h088, "转圈");
        drawableIdToFaceNameTencent.put(R.raw.h089, "磕头");
        drawableIdToFaceNameTencent.put(R.raw.h090, "回头");
        drawableIdToFaceNameTencent.put(R.raw.h091, "跳绳");
        drawableIdToFaceNameTencent.put(R.raw.h092, "挥手");
        drawableIdToFaceNameTencent.put(R.raw.h093, "激动");
        drawableIdToFaceNameTencent.put(R.raw.h094, "街舞");
        drawableIdToFaceNameTencent.put(R.raw.h095, "献吻");
        drawableIdToFaceNameTencent.put(R.raw.h096, "左太极");
        drawableIdToFaceNameTencent.put(R.raw.h097, "右太极");
        drawableIdToFaceNameTencent.put(R.raw.h098, "菜刀");
        drawableIdToFaceNameTencent.put(R.raw.h099, "西瓜");
        drawableIdToFaceNameTencent.put(R.raw.h100, "啤酒");
        drawableIdToFaceNameTencent.put(R.raw.h101, "骷髅");
        drawableIdToFaceNameTencent.put(R.raw.h102, "篮球");
        drawableIdToFaceNameTencent.put(R.raw.h103, "乒乓");
        // After this put the reverse h map holds 105 entries, one per resource from h000 to h104.
        drawableIdToFaceNameTencent.put(R.raw.h104, "折磨");

        /* 新浪微博的表情符-图片映射表 */
        faceNameToDrawableIdSina.put("左哼哼", R.raw.x000);
        // Same pattern for the x set, from x000 to x080 in order. Several names, such as 晕, 月亮 and
        // 礼物, also appear in the h set. Each set has its own map, so no entry in one set replaces
        // an entry in the other.
        faceNameToDrawableIdSina.put("最差", R.raw.x001);
        faceNameToDrawableIdSina.put("抓狂", R.raw.x002);
        faceNameToDrawableIdSina.put("猪头", R.raw.x003);
        faceNameToDrawableIdSina.put("钟", R.raw.x004);
        faceNameToDrawableIdSina.put("织", R.raw.x005);
        faceNameToDrawableIdSina.put("照相机", R.raw.x006);
        faceNameToDrawableIdSina.put("赞", R.raw.x007);
        faceNameToDrawableIdSina.put("晕", R.raw.x008);
        faceNameToDrawableIdSina.put("月亮", R.raw.x009);
        faceNameToDrawableIdSina.put("右哼哼", R.raw.x010);
        faceNameToDrawableIdSina.put("叶子", R.raw.x011);
        faceNameToDrawableIdSina.put("耶", R.raw.x012);
        faceNameToDrawableIdSina.put("雪人", R.raw.x013);
        faceNameToDrawableIdSina.put("雪", R.raw.x014);
        // The bare 嘘 here and "嘘..." in the h set are different keys, so text matched against one
        // set's key does not find the other.
        faceNameToDrawableIdSina.put("嘘", R.raw.x015);
        faceNameToDrawableIdSina.put("熊猫", R.raw.x016);
        faceNameToDrawableIdSina.put("心", R.raw.x017);
        faceNameToDrawableIdSina.put("嘻嘻", R.raw.x018);
        faceNameToDrawableIdSina.put("握手", R.raw.x019);
        faceNameToDrawableIdSina.put("委屈", R.raw.x020);
        faceNameToDrawableIdSina.put("围观", R.raw.x021);
        faceNameToDrawableIdSina.put("微笑", R.raw.x022);
        faceNameToDrawableIdSina.put("威武", R.raw.x023);
        faceNameToDrawableIdSina.put("挖鼻屎", R.raw.x024);
        faceNameToDrawableIdSina.put("兔子", R.raw.x025);
        faceNameToDrawableIdSina.put("吐", R.raw.x026);
        faceNameToDrawableIdSina.put("偷笑", R.raw.x027);
        faceNameToDrawableIdSina.put("思考", R.raw.x028);
        faceNameToDrawableIdSina.put("睡觉", R.raw.x029);
        faceNameToDrawableIdSina.put("帅", R.raw.x030);
        faceNameToDrawableIdSina.put("衰", R.raw.x031);
        faceNameToDrawableIdSina.put("手套", R.raw.x032);
        faceNameToDrawableIdSina.put("失望", R.raw.x033);
        faceNameToDrawableIdSina.put("生病", R.raw.x034);
        faceNameToDrawableIdSina.put("神马", R.raw.x035);
        faceNameToDrawableIdSina.put("伤心", R.raw.x036);
        faceNameToDrawableIdSina.put("钱", R.raw.x037);
        faceNameToDrawableIdSina.put("怒骂", R.raw.x038);
        faceNameToDrawableIdSina.put("怒", R.raw.x039);
        faceNameToDrawableIdSina.put("萌翻", R.raw.x040);
        faceNameToDrawableIdSina.put("帽子", R.raw.x041);
        faceNameToDrawableIdSina.put("绿丝带", R.raw.x042);
        faceNameToDrawableIdSina.put("落叶", R.raw.x043);
        faceNameToDrawableIdSina.put("礼物", R.raw.x044);
        faceNameToDrawableIdSina.put("泪", R.raw.x045);
        faceNameToDrawableIdSina.put("懒得理你", R.raw.x046);
        faceNameToDrawableIdSina.put("来", R.raw.x047);
        faceNameToDrawableIdSina.put("蜡烛", R.raw.x048);
        faceNameToDrawableIdSina.put("困", R.raw.x049);
        faceNameToDrawableIdSina.put("酷", R.raw.x050);
        faceNameToDrawableIdSina.put("可怜", R.raw.x051);
        faceNameToDrawableIdSina.put("咖啡", R.raw.x052);
        faceNameToDrawableIdSina.put("酒", R.raw.x053);
        faceNameToDrawableIdSina.put("囧", R.raw.x054);
        faceNameToDrawableIdSina.put("加油", R.raw.x055);
        faceNameToDrawableIdSina.put("挤眼", R.raw.x056);
        faceNameToDrawableIdSina.put("话筒", R.raw.x057);
        faceNameToDrawableIdSina.put("花心", R.raw.x058);
        faceNameToDrawableIdSina.put("互粉", R.raw.x059);
        faceNameToDrawableIdSina.put("哼", R.raw.x060);
        faceNameToDrawableIdSina.put("呵呵", R.raw.x061);
        faceNameToDrawableIdSina.put("汗", R.raw.x062);
        faceNameToDrawableIdSina.put("害羞", R.raw.x063);
        faceNameToDrawableIdSina.put("哈哈", R.raw.x064);
        faceNameToDrawableIdSina.put("鼓掌", R.raw.x065);
        faceNameToDrawableIdSina.put("给力", R.raw.x066);
        faceNameToDrawableIdSina.put("高兴", R.raw.x067);
        faceNameToDrawableIdSina.put("浮云", R.raw.x068);
        faceNameToDrawableIdSina.put("蛋糕", R.raw.x069);
        faceNameToDrawableIdSina.put("吃惊", R.raw.x070);
        faceNameToDrawableIdSina.put("馋嘴", R.raw.x071);
        faceNameToDrawableIdSina.put("闭嘴", R.raw.x072);
        faceNameToDrawableIdSina.put("鄙视", R.raw.x073);
        faceNameToDrawableIdSina.put("奥特曼", R.raw.x074);
        faceNameToDrawableIdSina.put("爱心传递", R.raw.x075);
        faceNameToDrawableIdSina.put("爱你", R.raw.x076);
        // Lowercase "ok" and the English "good" are keys in this map. Because lookups are
        // case-sensitive, "OK" or "Good" return null here.
        faceNameToDrawableIdSina.put("ok", R.raw.x077);
        faceNameToDrawableIdSina.put("不要", R.raw.x078);
        faceNameToDrawableIdSina.put("good", R.raw.x079);
        // Last forward x entry. All 81 names are distinct, so this map and its reverse end up the
        // same size.
        faceNameToDrawableIdSina.put("围脖", R.raw.x080);

        // Mirrors the x name block with key and value swapped. Every name in this set is unique,
        // so id→name→id returns the starting id for each of the 81 resources, unlike the repeated
        // name in the h set.
        drawableIdToFaceNameSina.put(R.raw.x000, "左哼哼");
        drawableIdToFaceNameSina.put(R.raw.x001, "最差");
        drawableIdToFaceNameSina.put(R.raw.x002, "抓狂");
        drawableIdToFaceNameSina.put(R.raw.x003, "猪头");
        drawableIdToFaceNameSina.put(R.raw.x004, "钟");
        drawableIdToFaceNameSina.put(R.raw.x005, "织");
        drawableIdToFaceNameSina.put(R.raw.x006, "照相机");
        drawableIdToFaceNameSina.put(R.raw.x007, "赞");
        drawableIdToFaceNameSina.put(R.raw.x008, "晕");
        drawableIdToFaceNameSina.put(R.raw.x009, "月亮");
        drawableIdToFaceNameSina.put(R.raw.x010, "右哼哼");
        drawableIdToFaceNameSina.put(R.raw.x011, "叶子");
        drawableIdToFaceNameSina.put(R.raw.x012, "耶");
        drawableIdToFaceNameSina.put(R.raw.x013, "雪人");
        drawableIdToFaceNameSina.put(R.raw.x014, "雪");
        drawableIdToFaceNameSina.put(R.raw.x015, "嘘");
        drawableIdToFaceNameSina.put(R.raw.x016, "熊猫");
        drawableIdToFaceNameSina.put(R.raw.x017, "心");
        drawableIdToFaceNameSina.put(R.raw.x018, "嘻嘻");
        drawableIdToFaceNameSina.put(R.raw.x019, "握手");
        drawableIdToFaceNameSina.put(R.raw.x020, "委屈");
        drawableIdToFaceNameSina.put(R.raw.x021, "围观");
        drawableIdToFaceNameSina.put(R.raw.x022, "微笑");
        drawableIdToFaceNameSina.put(R.raw.x023, "威武");
        drawableIdToFaceNameSina.put(R.raw.x024, "挖鼻屎");
        drawableIdToFaceNameSina.put(R.raw.x025, "兔子");
        drawableIdToFaceNameSina.put(R.raw.x026, "吐");
        drawableIdToFaceNameSina.put(R.raw.x027, "偷笑");
        drawableIdToFaceNameSina.put(R.raw.x028, "思考");
        drawableIdToFaceNameSina.put(R.raw.x029, "睡觉");
        drawableIdToFaceNameSina.put(R.raw.x030, "帅");
        drawableIdToFaceNameSina.put(R.raw.x031, "衰");
        drawableIdToFaceNameSina.put(R.raw.x032, "手套");
        drawableIdToFaceNameSina.put(R.raw.x033, "失望");
        drawableIdToFaceNameSina.put(R.raw.x034, "生病");
        drawableIdToFaceNameSina.put(R.raw.x035, "神马");
        drawableIdToFaceNameSina.put(R.raw.x036, "伤心");
        drawableIdToFaceNameSina.put(R.raw.x037, "钱");
        drawableIdToFaceNameSina.put(R.raw.x038, "怒骂");
        drawableIdToFaceNameSina.put(R.raw.x039, "怒");
        drawableIdToFaceNameSina.put(R.raw.x040, "萌翻");
        drawableIdToFaceNameSina.put(R.raw.x041, "帽子");
        drawableIdToFaceNameSina.put(R.raw.x042, "绿丝带");
        drawableIdToFaceNameSina.put(R.raw.x043, "落叶");
        drawableIdToFaceNameSina.put(R.raw.x044, "礼物");
        drawableIdToFaceNameSina.put(R.raw.x045, "泪");
        drawableIdToFaceNameSina.put(R.raw.x046, "懒得理你");
        drawableIdToFaceNameSina.put(R.raw.x047, "来");
        drawableIdToFaceNameSina.put(R.raw.x048, "蜡烛");
        drawableIdToFaceNameSina.put(R.raw.x049, "困");
        drawableIdToFaceNameSina.put(R.raw.x050, "酷");
        drawableIdToFaceNameSina.put(R.raw.x051, "可怜");
        drawableIdToFaceNameSina.put(R.raw.x052, "咖啡");
        drawableIdToFaceNameSina.put(R.raw.x053, "酒");
        drawableIdToFaceNameSina.put(R.raw.x054, "囧");
        drawableIdToFaceNameSina.put(R.raw.x055, "加油");
        drawableIdToFaceNameSina.put(R.raw.x056, "挤眼");
        drawableIdToFaceNameSina.put(R.raw.x057, "话筒");
        drawableIdToFaceNameSina.put(R.raw.x058, "花心");
        drawableIdToFaceNameSina.put(R.raw.x059, "互粉");
        drawableIdToFaceNameSina.put(R.raw.x060, "哼");
        drawableIdToFaceNameSina.put(R.raw.x061, "呵呵");
        drawableIdToFaceNameSina.put(R.raw.x062, "汗");
        drawableIdToFaceNameSina.put(R.raw.x063, "害羞");
        drawableIdToFaceNameSina.put(R.raw.x064, "哈哈");
        drawableIdToFaceNameSina.put(R.raw.x065, "鼓掌");
        drawableIdToFaceNameSina.put(R.raw.x066, "给力");
        drawableIdToFaceNameSina.put(R.raw.x067, "高兴");
        drawableIdToFaceNameSina.put(R.raw.x068, "浮云");
        drawableIdToFaceNameSina.put(R.raw.x069, "蛋糕");
        drawableIdToFaceNameSina.put(R.raw.x070, "吃惊");
        drawableIdToFaceNameSina.put(R.raw.x071, "馋嘴");
        drawableIdToFaceNameSina.put(R.raw.x072, "闭嘴");
        drawableIdToFaceNameSina.put(R.raw.x073, "鄙视");
        drawableIdToFaceNameSina.put(R.raw.x074, "奥特曼");
        drawableIdToFaceNameSina.put(R.raw.x075, "爱心传递");
        drawableIdToFaceNameSina.put(R.raw.x076, "爱你");
        // Stores the lowercase form, matching the key in the forward x map. A reverse lookup gives
        // back "ok", and feeding that to the h name map returns null because that map's key is
        // "OK".
        drawableIdToFaceNameSina.put(R.raw.x077, "ok");
        drawableIdToFaceNameSina.put(R.raw.x078, "不要");
        drawableIdToFaceNameSina.put(R.raw.x079, "good");
        // Final put of the static initializer. Once it returns, all four maps are filled, and no
        // other code in this class writes to them again.
        drawableIdToFaceNameSina.put(R.raw.x080, "围脖");
    }
}
