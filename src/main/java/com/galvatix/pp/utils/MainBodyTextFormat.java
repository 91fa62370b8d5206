/*
 * Turns raw post text into a styled SpannableString and attaches clickable mention and author
 * links to TextViews. convertOrigText is the main path: it strips tag-like markup with cutString,
 * decodes a few HTML entities and optionally prefixes "author: ". It then finds URL, @mention and
 * #topic# ranges with getStartAndEndIndex and colours each one through the decorate helpers.
 * Finally it replaces face codes with image spans through the face overload of
 * getStartAndEndIndex, addFace and decorateFaceInStr. The boolean type picks the FaceMap table and
 * the face syntax: "[name]" when true, "/name" when false. Every range is measured on the same
 * final string that the spannable wraps, so the indices line up.
 */
package com.galvatix.pp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvatix.pp.activities.ui.model.faceModel.FaceMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本格式化
 */
public class MainBodyTextFormat
{
	public static final String AddLink = "link://userlink";
    public final static String PARAM_UID = "uid";
    
	/**
	 * Returns an empty SpannableString when origText is null. Each decorate step sets spans on the
	 * spannable it receives and returns it, so face image spans are added on top of the earlier
	 * colour spans. type only changes the face step.
	 */
	public static SpannableString convertOrigText(String author, Activity activity, String origText,boolean type) 
	{
		SpannableString spannableSource;
		if(origText != null)
		{
		    // Tags are stripped before entities are decoded, so an escaped "&lt;b&gt;" survives as
		    // visible text instead of being removed.
		    origText = cutString(origText);
            origText = origText.replaceAll("&quot;", "\"");
            origText = origText.replaceAll("&gt;", ">");
            origText = origText.replaceAll("&lt;", "<");
            // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" ends up as "&lt;" rather
            // than "<".
            origText = origText.replaceAll("&amp;", "&");
            // Carriage returns are dropped so that CRLF line breaks become single newlines before
            // any index is measured.
            origText = origText.replaceAll("\r", "");
            origText = origText.replaceAll("&#39;", "'");
		    spannableSource = new SpannableString(origText);
            // With author "Li" and text "hi", the string becomes "Li: hi" and the author span
            // covers indices 0 to 3. That is "Li:" including the colon but not the space, because
            // span ends are exclusive.
            if (author != null && !author.equals("")) {
                origText = author + ": " + origText;
                spannableSource = new SpannableString(origText);
                spannableSource = decorateSourceAuthor((author.length() + 1), spannableSource);
            }
			// The pattern is an optional http or https scheme, then "://", a host made of letters,
			// digits, dots and dashes, an optional numeric port and any number of path segments.
			// Since the scheme is optional, a bare "://host" also matches.
			String regex = "(http|https)?://[a-zA-Z0-9\\-.]+(?::(\\d+))?(?:(?:/[a-zA-Z0-9\\-._?,'+\\&%$=~*!():@\\\\]*)+)?";
			Pattern p = Pattern.compile(regex);
			List<Map<String, Object>> httpList = getStartAndEndIndex(origText, p);
			for (Map<String, Object> map : httpList) 
			{
				spannableSource = decorateHttpInStr(spannableSource, map);
			}

			// The pattern is "@" followed by CJK ideographs or word characters up to a word
			// boundary; for example, in "@Li_2 hi" only "@Li_2" is coloured.
			String regex_at = "@([\\u4e00-\\u9fa5]|\\w)+\\b";
			List<Map<String, Object>> refersList;
			if (!type) {
				 refersList = getStartAndEndIndex(origText, Pattern.compile(regex_at));//Tencent
			}else {
				 refersList = getStartAndEndIndex(origText, Pattern.compile(regex_at));//Sina
			}
			for (Map<String, Object> map : refersList) 
			{
				spannableSource = decorateRefersInStr(spannableSource, map);
			}
			
			// The lazy match pairs hashes from left to right: "#a# x #b#" yields "#a#" and "#b#"
			// but never " x ". A lone trailing "#" stays uncoloured.
			List<Map<String, Object>> topicList = getStartAndEndIndex(origText, Pattern.compile("#.*?#"));
			for (Map<String, Object> map : topicList) 
			{
				spannableSource = decorateTopicInStr(spannableSource, map);
			}
			List<Map<String, Object>> sinafaceList = getStartAndEndIndex(origText, Pattern.compile(""),type);
			spannableSource = decorateFaceInStr(spannableSource,sinafaceList,activity, type);
		}
		else 
		//原文为空
		{			
			spannableSource = new SpannableString("");
		}
		return spannableSource;
	}

	public static void addAction(TextView tectencent) {
		// 清除自动链接，以便addLinks时传入自定义的url
		tectencent.setAutoLinkMask(0);
		String regex = "@([\\u4e00-\\u9fa5]|\\w)+\\b";
		String tencentScheme=String.format("%s/?%s=",AddLink,PARAM_UID);
		String sinaScheme=String.format("%s/?%s=",AddLink,PARAM_UID);
		// 匹配@后面的汉字或单词字符
		//CASE_INSENSITIVE 不区分大小写
		Pattern ptencent = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Pattern psina = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Linkify.addLinks(tectencent, ptencent, tencentScheme);
		Linkify.addLinks(tectencent, psina, sinaScheme);
	}
	
	/**
	 * Pattern.quote makes regex characters in the author name literal, so a nick like "a.b"
	 * matches only itself. Every case-insensitive occurrence of the name plus colon becomes a
	 * link, and the colon is part of the URL.
	 */
	public static void addAuthorAction(TextView tecorig, String origName) {
		// 清除自动链接，以便addLinks时传入自定义的url
		tecorig.setAutoLinkMask(0);
		String regex = origName + ":";
		String tencentScheme = String.format("%s/?%s=", AddLink,PARAM_UID);
		// 匹配原文作者名称及其后的冒号，CASE_INSENSITIVE 不区分大小写
		Pattern ptencent = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);
		// 链接传递
		Linkify.addLinks(tecorig, ptencent, tencentScheme);
	}
	
	/**
	 * 去掉html标签
	 * @param source
	 * @return cutStr
	 */
	public static String cutString(String source)
	  {
			String cutStr;
			// The pattern matches "<", any one character, then everything up to the last ">"
			// before the next "<". So "a<b>c</b>" becomes "ac", and "1<2 and 3>4" also loses "<2
			// and 3>" and becomes "14".
			String regEx = "(\\<.[^\\<]*\\>)";
	        Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(source);
	        cutStr = m.replaceAll("");
	        return cutStr;
	  }

	private static SpannableString decorateFaceInStr(SpannableString spannableString, List<Map<String, Object>> faceList,
			Activity activity,
			boolean type) 
	{
		Map<String,Object> map; 
		int size = faceList.size();
		if ( faceList != null && faceList.size() > 0) 
		{
			for (int i = 0; i < size; i++) 
			{
				map = faceList.get(i);
                //取得当前微博平台的表情map
                Map<String, Integer> nameToId;
                if(type) {
                    nameToId = FaceMap.faceNameToDrawableIdSina;
                } else {
                    nameToId = FaceMap.faceNameToDrawableIdTencent;
                }
                if (nameToId.containsKey(map.get("faceName"))) {
                    // The drawable id for the face name is opened as a raw resource stream and
                    // decoded into a fresh bitmap for every occurrence of that face.
                    InputStream inputStream = activity.getResources().openRawResource(nameToId.get(map.get("faceName"))); 
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    WindowManager w = activity.getWindowManager();
                    Display d = w.getDefaultDisplay();
                    // Displays 400 pixels wide or narrower decode faces at inSampleSize 2, which
                    // halves width and height, so a 48x48 face becomes 24x24. Wider displays keep
                    // full size.
                    if(d.getWidth() > 400){
                        opts.inSampleSize = 1;
                    } else{
                        opts.inSampleSize = 2;
                    }
                    Rect padding = new Rect();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream,padding,opts);  
                    // The stream is closed only after decoding. A failure to close is just logged,
                    // and the span is still added.
                    try {  
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }  
                    ImageSpan span = new ImageSpan(activity, bitmap); 
                    // The image is drawn in place of the face text from startIndex to endIndex.
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                    spannableString.setSpan(span, (Integer) map.get("startIndex"), (Integer) map.get("endIndex"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                }
			}
		}
		return spannableString;
	}

	/**
	 * 装饰原文的作者
	 * @param authorEndPos 原文作者文本在位置在原文的截至位置
	 * @param spannableString
	 * @return 
	 */
	private static SpannableString decorateSourceAuthor(int authorEndPos, SpannableString spannableString) 
	{
		// The author, URL, mention and topic spans all use this same ARGB colour. The end index is
		// exclusive, so authorEndPos (the author length plus 1) stops right after the colon.
		CharacterStyle fcs = new ForegroundColorSpan(Color.argb(255, 77, 189, 253));
		spannableString.setSpan(fcs, 0, authorEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 装饰原文字符串，把文本中带话题的地方加上字体以及字体颜色
	 * 
	 * @param topicMap
	 *            包含话题文本的map
	 * @return 
	 */
	private static SpannableString decorateTopicInStr(SpannableString spannableString, Map<String, Object> topicMap) 
	{
		// 设置话题文字前景颜色
		CharacterStyle fcs = new ForegroundColorSpan(Color.argb(255, 77, 189, 253));
		spannableString.setSpan(fcs, (Integer) topicMap.get("startIndex"), (Integer) topicMap.get("endIndex"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 装饰原文字符串，给文本中带@的地方加上字体以及字体颜色
	 * 
	 * @param refersMap
	 *            包含@文本的map
	 * @return 装饰好的原文字符串
	 */
	private static SpannableString decorateRefersInStr(SpannableString spannableString, Map<String, Object> refersMap) 
	{
		//设置@文字前景颜色
		CharacterStyle fcs = new ForegroundColorSpan(Color.argb(255, 77, 189, 253));
		spannableString.setSpan(fcs, (Integer) refersMap.get("startIndex"), (Integer) refersMap.get("endIndex"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 装饰原文字符串，给文本中带http地方加上字体以及字体颜色
	 * 
	 * @param httpMap
	 *            包含http文本的map
	 * @return 装饰好的原文字符串
	 */
	private static SpannableString decorateHttpInStr(SpannableString spannableString, Map<String, Object> httpMap) 
	{
		//设置http文字前景颜色
		CharacterStyle fcs = new ForegroundColorSpan(Color.argb(255, 77, 189, 253));
		spannableString.setSpan(fcs, (Integer) httpMap.get("startIndex"), (Integer) httpMap.get("endIndex"),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 根据传进来的正则表达式以及原文字符串，获取字符串中满足表达式的起始位置以及结束位置
	 * @param orig 原文字符串
	 * @param pattern 指定的正则表达式
	 * @return 返回一个包含起始位置以及结束位置的List
	 */
	 private static List<Map<String, Object>> getStartAndEndIndex(String orig, Pattern pattern) 
	 {
	 		// Each map holds "startIndex" (inclusive) and "endIndex" (exclusive), taken from
	 		// Matcher.start and end. Matches never overlap, because find resumes at the previous
	 		// end, and text with no match gives an empty list.
	 		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	 		Matcher matcher = pattern.matcher(orig);
	 		while (matcher.find()) 
	 		{
	 			Map<String, Object> map = new HashMap<String, Object>();
	 			map.put("startIndex", matcher.start());
	 			map.put("endIndex", matcher.end());
	 			list.add(map);
	 		}
	 		return list;
	  }

	/**
	 * 获取原文字符串中表情的起始位置以及结束位置
	 * 
	 * @param orig
	 *            原文字符串
	 * @param pattern
	 *            未使用
	 * @param type
	 *            表示是腾讯平台还是新浪平台
	 * @return 返回一个包含起始位置以及结束位置的List
	 */
	private static List<Map<String, Object>> getStartAndEndIndex(String orig,
			Pattern pattern, boolean type) 
	{
		// Each known face name of the chosen table is searched on its own. addFace starts at index
		// -1, so the first indexOf begins at position 0. The resulting list is grouped by name,
		// not ordered by position.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Set<String> keys;
        if(type) {
            keys = FaceMap.faceNameToDrawableIdSina.keySet();
        } else {
            keys = FaceMap.faceNameToDrawableIdTencent.keySet();
        }
	    Iterator<String> iter = keys.iterator();
	    while (iter.hasNext()) 
	    {
	    	String key = iter.next();
	    	addFace(list, orig, key, -1, type);
	    }
		
		return list;
	}

    /**
     * Finds every occurrence of one face name by recursion. Each hit is recorded, and the search
     * restarts one character after it until indexOf returns -1.
     */
    private static void addFace(List<Map<String, Object>> list, String orig, String key,
            int index, boolean type) {
        int startIndex;
        if(type)
            startIndex = orig.indexOf("[" + key + "]", index + 1);
        else
            startIndex = orig.indexOf("/" + key, index + 1);
        if (startIndex != -1) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("faceName", key);
            map.put("startIndex", startIndex);
            // For key "ab" found at index 5 as "[ab]", endIndex is 5 + 2 + 2 = 9, just past "]".
            // Found as "/ab", it is 5 + 2 + 1 = 8, just past "b". The end is capped at the string
            // length.
            if(type) {
                if (startIndex + key.length() + 1 >= orig.length()) {
                    map.put("endIndex", orig.length());
                } else {
                    map.put("endIndex", startIndex + key.length() + 2);
                }
            } else {
                if (startIndex + key.length() + 1 >= orig.length()) {
                    map.put("endIndex", orig.length());
                } else {
                    map.put("endIndex", startIndex + key.length() + 1);
                }
            }
            list.add(map);
            // Recursion depth equals the number of occurrences of this name in the text.
            addFace(list, orig, key, startIndex, type);
        }
    }
}
