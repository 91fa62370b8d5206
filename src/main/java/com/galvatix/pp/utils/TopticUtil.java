/*
 * Keeps a list of up to 10 recent distinct topics (text wrapped in '#') in CacheOperate under one
 * key, stored as a single colon-joined string. saveToptic loads the list through getToptic,
 * appends newly found topics and writes the whole string back.
 */
package com.galvatix.pp.utils;

import android.content.Context;

import com.galvatix.pp.config.CacheOperate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopticUtil {
	private static final String key = "Toptic";
	private static final int maxCount = 10;
	/**
	 * 提取内容中的话题并保存
	 * @param content 内容
	 * @param context
	 */
    public static final void  saveToptic(String content, Context context){
    	List<String> list = getToptic(context);
    	//添加版本更新的话题不进行统计
    	if (!content.contains("#皮皮精灵android版") 
    			|| !content.contains(MobileInfo.getVersionName(context)) 
    			|| !content.contains("#@皮皮精灵手机版")) {
	    	// The lazy pattern takes the shortest '#…#' span, so "#a# b #c#" yields "#a#" and
	    	// "#c#", because each match consumes its closing '#'.
	    	Pattern pattern = Pattern.compile("#.*?#");
	    	Matcher matcher = pattern.matcher(content);
	    	while(matcher.find()){
	    		//抽取话题如 #淘宝团队#
	    		String topicStr = matcher.group();
	    		if(!list.contains(topicStr)){
	    			// At capacity the oldest entry (index 0) is dropped first, so the list keeps
	    			// the latest 10 topics in insertion order.
	    			if(list.size() >= maxCount){
	    				list.remove(0);
	    			}
	    			list.add(topicStr);
	    		}
	    	}
	    	//构造字符串
	    	StringBuilder sb = new StringBuilder();
	    	for (String str : list) {
				// Each topic is followed by ':', which leaves a trailing separator that getToptic
				// discards when splitting.
				sb.append(str).append(":");
			}
			CacheOperate co = CacheOperate.getCacheOperate(context);
			//保存
			co.set(key,sb.toString());
    	}
    }
    /**
     * 获取话题
     * @param context
     * @return
     */
    public static final List<String> getToptic(Context context){
    	CacheOperate co = CacheOperate.getCacheOperate(context);
    	//获取经过:字符分隔的话题
    	String toptic = co.getString(key);
    	//分割后放入list
    	String[] tems = toptic.split(":");
    	List<String> list = new ArrayList<String>();
    	for (String s : tems) {
			// An empty stored string splits into one empty piece, and this check drops it so the
			// result is an empty list.
			if(!s.trim().equals(""))
    		list.add(s);
		}
    	return list;
    }
}
