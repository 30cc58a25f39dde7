/*
 * Returns the index of the first element equal to id, or -1 if none.
 */
package com.calnenia.lcelectric.tools;

public class NumberTools {
    //从一个整形数组第中获得对应的内容的id，不在返回为-1
    public static int contentNumber(int[] arr, int id) {
        // For arr {5,7,7} and id 7, the result is 1.
        int loca = 0;
        for (int i : arr) {
            if (i == id) {
                return loca;
            }
            loca++;
        }
        return -1;
    }
}
