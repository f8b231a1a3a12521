package unnamed;

import gallara.FonMidlet;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class PrayerCanvas extends GameCanvas implements Runnable,
        CommandListener, PlayerListener {

    private FonMidlet midlet;
    private Image backImage = null;
    private FontRenderer fontRenderer = null;
    private Image frame = null;
    private Image background = null;

    private int barWidth, barHeight;

    private Command[] commands =
    {
        null,
        null,
    };

    private int activeIndex = -1;                       //zero-based index of the next prayer, -1 if none

    private String[] dateKeys =
    {
        null, null
    };

    public int[] dayCounts =
    {
        0, 0
    };

    //prayer times per month and day, in minutes elapsed since midnight
    public short[][][] schedule =
    {
        null, null
    };

    public int count = 0;

    /**
     * Returns the time of the next prayer in milliseconds, or 0 if none is known.
     *
     * @return long
     */
    private long currentTimestamp() {
        // Returns 0 when neither loaded month matches today or the matched month has no days.
        // activeIndex then stays -1. Callers must treat 0 as "no prayer known".
        Calendar lDateTime = Calendar.getInstance();
        Date nowDate = lDateTime.getTime();
        long currentLong = nowDate.getTime();
        long prayerLong = 0;
        Calendar prayerDate = java.util.Calendar.getInstance();

        activeIndex = -1;

        int year = lDateTime.get(java.util.Calendar.YEAR);
        int month = lDateTime.get(java.util.Calendar.MONTH) + 1;
        int monthDay = lDateTime.get(java.util.Calendar.DAY_OF_MONTH);
        // Builds the month key as year plus a zero-padded month, e.g. March 2024 gives "202403".
        // This must match the format of dateKeys.
        String yearStr = String.valueOf(year);

        if (month < 10) {
            yearStr += "0";
        }

        yearStr += String.valueOf(month);

        int criteriaDate = 0;

        if (dayCounts[criteriaDate] == 0) {
            return 0;
        } else if (yearStr.compareTo(dateKeys[criteriaDate]) != 0) {
            criteriaDate++;
            if (dayCounts[criteriaDate] == 0) {
                return 0;
            } else if (yearStr.compareTo(dateKeys[criteriaDate]) != 0) {
                return 0;
            }
        }

        prayerDate.setTime(nowDate);                                            //reset to current date

        int hourMinute;

        // Day numbers are 1-based and the rows are 0-based. Today must be within the matched
        // month's loaded days.
        short[] daySchedule = schedule[criteriaDate][monthDay - 1];           //retrieve this day

        for (int hour = 0; hour < 5; ++hour) {

            // Splits minutes since midnight, e.g. 754 gives minute 34 and hour 12.
            int minute = daySchedule[hour] % 60;
            hourMinute = (daySchedule[hour] - minute) / 60;

            prayerDate.set(java.util.Calendar.YEAR, year);
            prayerDate.set(java.util.Calendar.MONTH, month - 1);
            prayerDate.set(java.util.Calendar.DAY_OF_MONTH, monthDay);

            prayerDate.set(java.util.Calendar.HOUR_OF_DAY, hourMinute);
            prayerDate.set(java.util.Calendar.MINUTE, minute);
            prayerDate.set(java.util.Calendar.SECOND, 0);
            prayerDate.set(java.util.Calendar.MILLISECOND, 0);

            prayerLong = prayerDate.getTime().getTime();

            // Only a strictly later time counts. A prayer at the current millisecond is passed
            // over.
            if (currentLong < prayerLong) {
                activeIndex = hour;
                break;
            } else {
                prayerLong = 0;
            }
        }

        // All five of today's times have passed, so the first time of the following day is used.
        // If today is the last loaded day of the second month, or of the first month with no
        // second month loaded, the result stays 0.
        if (prayerLong == 0)	//throw to next day
        {
            short[] pDaySchedule = null;

            if (monthDay < dayCounts[criteriaDate]) //existing day
            {
                ++monthDay;
                pDaySchedule = schedule[criteriaDate][monthDay - 1];
            } else if ((criteriaDate == 0) && (dayCounts[1] > 0))       //continuation to second month
            {
                pDaySchedule = schedule[1][0];

                ++month;
                // Going from December to the next month rolls over to January of the following
                // year.
                if (month > 12) {
                    month = 1;
                    ++year;
                }
                monthDay = 1;
            }

            if (pDaySchedule != null) {
                int minute = pDaySchedule[0] % 60;
                hourMinute = (pDaySchedule[0] - minute) / 60;

                //set to first prayer of the succeeding day
                prayerDate.set(java.util.Calendar.YEAR, year);
                prayerDate.set(java.util.Calendar.MONTH, month - 1);
                prayerDate.set(java.util.Calendar.DAY_OF_MONTH, monthDay);

                prayerDate.set(java.util.Calendar.HOUR_OF_DAY, hourMinute);
                prayerDate.set(java.util.Calendar.MINUTE, minute);
                prayerDate.set(java.util.Calendar.SECOND, 0);
                prayerDate.set(java.util.Calendar.MILLISECOND, 0);

                prayerLong = prayerDate.getTime().getTime();

                activeIndex = 0;
            }
        
        }

        return prayerLong;
    }

    /**
     * Creates the two solid-colored bar images.
     */
    private void createBuffers() {
        int[] colors = new int[barWidth * barHeight];
        int ctr = 0;

        for (int ww = 0; ww < barWidth; ++ww) {
            for (int hh = 0; hh < barHeight; ++hh) {
                // 0xFFFF9900 has alpha FF, so the bars are fully opaque. The loop order does not
                // matter because every pixel gets the same value.
                colors[ctr++] = 0xFFFF9900;
            }
        }

        frame = Image.createRGBImage(colors, barWidth, barHeight, true);

        ctr = 0;

        for (int ww = 0; ww < barWidth; ++ww) {
            for (int hh = 0; hh < barHeight; ++hh) {
                colors[ctr++] = 0xFFFF9900;
            }
        }

        background = Image.createRGBImage(colors, barWidth, barHeight, true);
    }

    private void addMenuCommand(int cmdIndex, Command command) {
        // Each slot holds at most one command. Any earlier command in the slot is removed from the
        // canvas before the new one is added.
        if (commands[cmdIndex] != null) {
            removeCommand(commands[cmdIndex]);
        }

        addCommand(command);
        commands[cmdIndex] = command;
    }

    private void clearCommandAt(int cmdIndex) {
        if (commands[cmdIndex] != null) {
            removeCommand(commands[cmdIndex]);
        }

        // Calling this on an empty slot only leaves it null.
        commands[cmdIndex] = null;
    }
}
