/*
 * Checks single rules of PrayerCanvas and BitmapFont by calling their private members through
 * App's reflection helpers on a freshly started canvas. The helpers build inputs: parse feeds an
 * encoded server reply to a new Loader, key formats a month key, days and months fill the two
 * month slots, and at computes the epoch millis a prayer time should map to. Each test sets the
 * fields it needs directly, then compares return values and fields with fixed numbers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.App.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import standin.PrayerServer;

/** The rules the jobs rest on: protocol, next-prayer time, month slots, font, wrapping, clamps. */
public class RulesTest {

    /**
     * Loader is an inner class, so its constructor takes the enclosing PrayerCanvas first and then
     * an int. errorCode is zeroed so each call shows only the code this parse sets.
     */
    static int parse(String reply) throws Exception {
        Constructor<?> c = Class.forName("unnamed.PrayerCanvas$Loader").getDeclaredConstructor(PrayerCanvas.class, int.class);
        c.setAccessible(true);
        set("errorCode", 0);
        return (Integer) call(c.newInstance(canvas, 0), "parseResponse", new ByteArrayInputStream(PrayerServer.encode(reply)));
    }

    /**
     * Month key as a four-digit year and a two-digit month; MONTH is increased by 1 because
     * Calendar counts months from 0.
     */
    static String key(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        return String.format("%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /**
     * Builds n identical rows, each copying the first five times; fewer than five values throw.
     */
    static short[][] days(int n, int... times) {
        short[][] rows = new short[n][5];
        for (short[] row : rows) for (int i = 0; i < 5; i++) row[i] = (short) times[i];
        return rows;
    }

    /**
     * Fills both month slots; a null month gets day count 0.
     */
    static void months(String key0, short[][] month0, String key1, short[][] month1) throws Exception {
        set("dateKeys", new String[] {key0, key1});
        set("dayCounts", new int[] {month0 == null ? 0 : month0.length, month1 == null ? 0 : month1.length});
        set("schedule", new short[][][] {month0, month1});
    }

    /**
     * Epoch millis for a number of minutes past midnight on a chosen day: at(1, 0, 300) is
     * tomorrow at 05:00, and at(0, 1, 310) is the 1st of next month at 05:10. Only a positive
     * monthsAhead moves to day 1 of that month.
     */
    static long at(int daysAhead, int monthsAhead, int minutes) {
        Calendar c = Calendar.getInstance();
        if (monthsAhead > 0) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, monthsAhead);
        }
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, minutes / 60);
        c.set(Calendar.MINUTE, minutes % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void parseResponseMapsServerErrorsAndChecksTheHeader() throws Exception {
        start();
        // Server error replies map to errorCode values, #e300 to 6, #e17 to 7 and #e500 to 5, and
        // each call returns its number.
        assertEquals(300, parse("#e300\n"));
        assertEquals(6, get("errorCode"));
        assertEquals(17, parse("#e17\n"));
        assertEquals(7, get("errorCode"));
        assertEquals(500, parse("#e500\n"));
        assertEquals(5, get("errorCode"));
        set("cityId", 1);
        set("currentMonthKey", "202612");
        // With cityId 1 and month 202612 set, a header for city 2 or another month returns 400, a
        // zero day count returns 300, and a matching header returns 0. The #s and #k values come
        // back without their trailing space.
        assertEquals(400, parse("#i2 202612 31\n"));
        assertEquals(5, get("errorCode"));
        assertEquals(400, parse("#i1 202701 31\n"));
        assertEquals(300, parse("#i1 202612 0\n"));
        assertEquals(0, parse("#i1 202612 31\n#s4446 \n#k777 \n#.\n"));
        assertEquals("4446", get("smsNumber"));
        assertEquals("777", get("activationCode"));
    }

    @Test
    public void parseResponseReadsEscapedCitiesAndScheduleDays() throws Exception {
        start();
        // Cities are sorted by title, their ids follow the same order, and the refresh entry gets
        // id -1.
        assertEquals(0, parse("#c2\n7|Уфа|Ufa\n9|Казань|Kazan\n#.\n"));
        assertArrayEquals(new int[] {9, 7, -1}, (int[]) get("cityIds"));
        assertEquals(Arrays.asList("Казань", "Уфа", "обновить список"), Arrays.asList(((String[][]) get("cityTitles"))[1]));
        set("cityId", 9);
        set("currentMonthKey", "202612");
        set("loadSlot", 1);
        // With loadSlot 1 the days land in slot 1: day 2's row is index 1 and holds its five times
        // without the leading day number.
        assertEquals(0, parse("#T9 202612 2\n1 300 700 800 960 1080\n2 301 701 801 961 1081\n#.\n"));
        assertEquals(2, ((int[]) get("dayCounts"))[1]);
        assertArrayEquals(new short[] {301, 701, 801, 961, 1081}, ((short[][][]) get("schedule"))[1][1]);
        assertEquals("202612", ((String[]) get("dateKeys"))[1]);
    }

    @Test
    public void nextPrayerTimeFindsTheNextPrayer() throws Exception {
        start();
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Empty slots give 0. Rows are built up to today so that index day - 1 exists, and the
        // first time still ahead is taken, here column 2 at minute + 2.
        months(null, null, null, null);
        assertEquals(0L, call(canvas, "nextPrayerTime"));
        months(key(0), days(day, 0, 0, minute + 2, minute + 3, minute + 4), null, null);
        assertEquals(at(0, 0, minute + 2), call(canvas, "nextPrayerTime"));
        assertEquals(2, get("prayerIndex"));
        // Today can also sit in slot 1, behind last month.
        months(key(-1), days(1, 0, 0, 0, 0, 0), key(0), days(day, 0, 0, 0, minute + 3, minute + 4));
        assertEquals(at(0, 0, minute + 3), call(canvas, "nextPrayerTime"));
        // With today's row zeroed, the search moves to tomorrow's 300 in column 0. With all of
        // today past and next month in slot 1, it takes that month's first day; with nothing
        // ahead, it returns 0.
        months(key(0), days(day + 1, 300, 0, 0, 0, 0), null, null);
        ((short[][][]) get("schedule"))[0][day - 1] = new short[5];
        assertEquals(at(1, 0, 300), call(canvas, "nextPrayerTime"));
        assertEquals(0, get("prayerIndex"));
        months(key(0), days(day, 0, 0, 0, 0, 0), key(1), days(1, 310, 0, 0, 0, 0));
        assertEquals(at(0, 1, 310), call(canvas, "nextPrayerTime"));
        months(key(0), days(day, 0, 0, 0, 0, 0), null, null);
        assertEquals(0L, call(canvas, "nextPrayerTime"));
    }

    @Test
    public void loadMonthDataMovesTheCurrentMonthFirstAndDropsStaleOnes() throws Exception {
        start();
        set("selectedCityId", 42);
        months(key(-1), days(2, 1, 2, 3, 4, 5), key(0), days(3, 6, 7, 8, 9, 10));
        // A save and reload of last month and this month keeps only this month, moved to slot 0
        // with its last time of 10 intact.
        call(canvas, "saveMonthData");
        call(canvas, "loadMonthData");
        assertArrayEquals(new String[] {key(0), null}, (String[]) get("dateKeys"));
        assertArrayEquals(new int[] {3, 0}, (int[]) get("dayCounts"));
        assertEquals(3, get("scheduleCount"));
        assertEquals(10, ((short[][][]) get("schedule"))[0][2][4]);
        // A month two ahead is dropped, and without the current month a later month is dropped
        // too.
        months(key(0), days(2, 1, 2, 3, 4, 5), key(2), days(3, 6, 7, 8, 9, 10));
        call(canvas, "saveMonthData");
        call(canvas, "loadMonthData");
        assertArrayEquals(new int[] {2, 0}, (int[]) get("dayCounts"));
        months(key(-2), days(2, 1, 2, 3, 4, 5), key(1), days(3, 6, 7, 8, 9, 10));
        call(canvas, "saveMonthData");
        call(canvas, "loadMonthData");
        assertArrayEquals(new int[] {0, 0}, (int[]) get("dayCounts"));
        // When this month and next month are saved together, both survive and scheduleCount is 6.
        months(key(0), days(2, 1, 2, 3, 4, 5), key(1), days(3, 6, 7, 8, 9, 10));
        call(canvas, "saveMonthData");
        call(canvas, "loadMonthData");
        assertEquals(6, get("scheduleCount"));
    }

    @Test
    public void bitmapFontMapsRangesAndMeasuresWithSpacing() throws Exception {
        start();
        // Font of height 13 over glyph offsets 0, 5, 11, 15 and the chars ac!. In the expected
        // sums, changing spacing from (1, 8) to (2, 3) changes exactly the 1 and the 8, so the
        // first argument is the letter gap and the second is the space width.
        BitmapFont font = new BitmapFont("/images/abvgd_8_13b.png", 13, new short[] {0, 5, 11, 15}, "ac!");
        assertEquals(5 + 1 + 6 + 8 + 4, font.measureText("ab c"));
        assertEquals(8, font.measureText("!"));
        font.setSpacing(2, 3);
        assertEquals(5 + 2 + 6 + 3 + 4, font.measureText("ab c"));
        // setSlotText returns the slot's width, 4 + 2 + 5 with a gap of 2. A slot index equal to
        // slotCount is out of range and measures -1.
        assertEquals(4 + 2 + 5, font.setSlotText(0, "ca"));
        font.setSpacing(1, 8);
        assertEquals(11, font.slotWidth(0));
        assertEquals(-1, font.slotWidth(font.slotCount));
    }

    @Test
    public void wrapTextWrapsWordsAndHyphenatesAtSoftBreaks() throws Exception {
        start();
        BitmapFont font = (BitmapFont) get("fontRenderer");
        font.setSpacing(1, 3);
        // The width fits пере- but not переноси-, so the underscores act as soft breaks: three
        // lines whose glyphs match пере-, носи- and мое set directly.
        int width = font.measureText("пере-") + 2;
        assertTrue(width < font.measureText("переноси-"));
        assertEquals(3, call(canvas, "wrapText", new String[] {"пере_носи_мое"}, 40, width));
        font.setSlotText(200, "пере-");
        font.setSlotText(201, "носи-");
        font.setSlotText(202, "мое");
        for (int i = 0; i < 3; i++) assertArrayEquals(font.slotGlyphs[200 + i], font.slotGlyphs[40 + i]);
        // Plain words wrap to more than three lines, each no wider than 60, and the empty second
        // string ends as a line with no glyphs.
        int lines = (Integer) call(canvas, "wrapText", new String[] {"один два три четыре пять шесть", ""}, 40, 60);
        assertTrue(lines > 3);
        for (int slot = 40; slot < 40 + lines; slot++) assertTrue(font.slotWidth(slot) <= 60);
        assertNull(font.slotGlyphs[40 + lines - 1]);
    }

    @Test
    public void keysAreClampedOnTableVolumeAndText() throws Exception {
        start();
        set("selectedCityId", 1);
        months(key(0), days(30, 300, 700, 800, 960, 1080), null, null);
        // Thirty days of times give the table something to scroll. KEY_NUM2, 3 and 4 at the top
        // leave both row and column at 0.
        canvas.setScreen(6);
        int visible = (Integer) get("visibleRows");
        set("firstRow", 0);
        keys(50, 51, 52);
        assertEquals(0, get("firstRow"));
        assertEquals(0, get("firstColumn"));
        // Ten KEY_NUM9 presses and a KEY_NUM8 stop at the last full page, 30 - visibleRows; six
        // KEY_NUM6 presses stop at 5 - columnCount.
        keys(57, 57, 57, 57, 57, 57, 57, 57, 57, 57, 56);
        assertEquals(30 - visible, get("firstRow"));
        keys(54, 54, 54, 54, 54, 54);
        assertEquals(5 - (Integer) get("columnCount"), get("firstColumn"));
        canvas.setScreen(7);
        set("volume", (short) 10);
        // A volume of 10 lowered twice stops at 0 and goes no lower.
        keys(56, 56);
        assertEquals((short) 0, get("volume"));
        canvas.setScreen(10);
        // On text screen 10, scrolling stops at 0 at the top and at textLineCount - listPageSize
        // at the end.
        keys(50, 51);
        assertEquals(0, get("firstTextLine"));
        for (int i = 0; i < 40; i++) keys(57);
        assertEquals((Integer) get("textLineCount") - (Integer) get("listPageSize"), get("firstTextLine"));
    }

    @Test
    public void starAndHashCountOnOneCounter() throws Exception {
        start();
        // KEY_STAR and KEY_POUND share one repeat counter. Switching between them restarts it, so
        // star, hash, star leaves 1, and any other key resets it to 0.
        keys(42, 35, 42);
        assertEquals(1, get("keyRepeatCount"));
        keys(56);
        assertEquals(0, get("keyRepeatCount"));
        // A third KEY_STAR in a row opens screen 102; a third KEY_POUND reloads cityTitles,
        // replacing the planted x.
        keys(42, 42);
        assertEquals(101, screen());
        keys(42);
        assertEquals(102, screen());
        command("okCommand");
        ((String[][]) get("cityTitles"))[1][0] = "x";
        keys(35, 35);
        assertEquals("x", ((String[][]) get("cityTitles"))[1][0]);
        keys(35);
        assertEquals("загрузить список", ((String[][]) get("cityTitles"))[1][0]);
    }

    @Test
    public void prayerWindowOpensTheAlertAndItClosesAfterItsTicks() throws Exception {
        start();
        set("alarmTime", System.currentTimeMillis() - 1000);
        // An alarmTime 1 s in the past opens alert screen 102; raising the public animTick to 301
        // closes it back to 101.
        waitScreen(102);
        assertEquals(102, screen());
        Thread.sleep(200);
        canvas.animTick = 301;
        waitScreen(101);
        assertEquals(101, screen());
    }

    @Test
    public void rootMenuExitsWhenIdle() throws Exception {
        start();
        // Setting animTick to 201 at the root stops the update timer within 3 s.
        canvas.animTick = 201;
        long end = System.currentTimeMillis() + 3000;
        while (get("updateTimer") != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull(get("updateTimer"));
    }
}
