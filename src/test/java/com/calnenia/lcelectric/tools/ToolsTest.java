/*
 * Checks static helpers the screens use: turning server times in seconds into weekday and date
 * strings, building a meeting begin time, party title and branch lookups, index search in arrays,
 * phone number checks and pinyin conversion.
 */
package com.calnenia.lcelectric.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date, label and lookup rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void serverTimesBecomeWeekdaysDatesAndBeginTimes() {
        // Server times are Unix seconds as strings, so the milliseconds are divided by 1000.
        String time = String.valueOf(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 9, 30).getTimeInMillis() / 1000);
        assertEquals("星期四", VeDate.getWeekStrFromTime(time));
        assertEquals("2026-12-17 09:30", VeDate.getDateStr1(time));
        assertEquals("2026-12-17", VeDate.getDateStr2(time));
        // A string that is not a number yields null rather than an exception.
        assertEquals(null, VeDate.getDateStr2("abc"));
        // The meeting's begin_time: the picked day at the picked hour and minute.
        assertEquals(Long.parseLong(time) * 1000, VeDate.dateAndName(
                new GregorianCalendar(2026, Calendar.DECEMBER, 17, 23, 59).getTime(),
                new GregorianCalendar(2000, Calendar.JANUARY, 1, 9, 30, 45).getTime()).getTime());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), VeDate.backYear(0, false));
        // backMonth with true reports the month counted from 1, hence Calendar.MONTH + 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, VeDate.backMonth(0, true));
    }

    @Test
    public void partyLabelsBranchNamesAndLookups() {
        assertEquals("党支部书记", Dang.dangZhiWu("30"));
        assertEquals("党员", Dang.dangZhiWu("60"));
        assertEquals("生产党支部", Dang.dangZhiBu("2"));
        assertEquals(Dang.rongyuTitle.length, Dang.rongyuTitle3.length);
        assertEquals(Dang.rongyuTitle.length, Dang.rongyuTitle4.length);
        // The first matching index wins: 9 sits at 2 and 3, so the result is 2; a missing value
        // gives -1.
        assertEquals(2, NumberTools.contentNumber(new int[]{5, 7, 9, 9}, 9));
        assertEquals(-1, NumberTools.contentNumber(new int[]{5, 7}, 9));
        assertEquals(1, StringTools.contentString(Dang.rongyuTitle2[1], "建造师"));
        assertEquals(-1, StringTools.contentString(Dang.rongyuTitle2[1], "会计师"));
        assertTrue(StringTools.isMobileNO("13800000050"));
        // Ten digits fail where eleven pass.
        assertFalse(StringTools.isMobileNO("1380000005"));
        assertEquals("limingab", StringTools.getPinYin("李明ab"));
    }
}
