/*
 * CJK checks over the range U+4E00 to U+9FA5: one tests a single char, and one counts regex
 * matches across a whole string. isAllHanzi returns false for null and true for an empty string,
 * since zero matches equal a length of zero.
 */
package com.galvatix.pp.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean ishanzi(char ch) {
        return (ch >= 0x4E00 && ch <= 0x9FA5);
    }
    
    public static boolean isAllHanzi(String str){
        boolean retValue = false;
        if(str!=null){
            Matcher mat = getChineseMatcher(str);
            int allHanziCharactersNumber = 0;
            while (mat.find()) {
                allHanziCharactersNumber++;
            }
            
            if(allHanziCharactersNumber == str.length()){
                retValue = true;
            }
        }
        return retValue;
    }

    private static Matcher getChineseMatcher(String input) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m;
    }
}
