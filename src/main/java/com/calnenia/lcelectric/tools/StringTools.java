/*
 * Small string helpers: a mobile number check, a linear search in a string array, and a conversion
 * of Chinese characters to pinyin.
 */
package com.calnenia.lcelectric.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringTools {

    //手机号：1开头的11位数字
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit, so leading or trailing spaces fail; a null
        // argument throws.
        return mobiles.matches("1\\d{10}");
    }

    //从字符串数组中获得对应内容的位置，不在返回为-1
    public static int contentString(String[] arr, String s) {
        for (int i = 0; i < arr.length; i++) {
            // equals is called on the array item, so a null item throws, while a null s never
            // matches. Among duplicates, the first match wins.
            if (arr[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    //汉字转小写无声调拼音，其他字符原样保留
    public static String getPinYin(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings keeps only the first one pinyin4j lists;
                // characters with no reading, such as digits, are appended unchanged.
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
