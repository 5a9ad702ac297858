/*
 * Builds display strings for the current date and time, or for a given date, with SimpleDateFormat
 * in the default locale and time zone. Each method reads the clock through a fresh Calendar and
 * formatter, so calls share no state and may run in any order.
 */
package com.belnevio.compassx.gpsdata.common;

import com.belnevio.compassx.PrepareActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Methods {
    private final PrepareActivity context;

    public Methods(PrepareActivity context) {
        this.context = context;
    }

    public String[] getCurrentDayInfo() {
        Calendar calendar = Calendar.getInstance();

        Date date = calendar.getTime();

        // The trailing space in the pattern is kept in the result, e.g. "Mar 05 2024 ".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy ");
        String formattedDate = sdf.format(date);

        // DAY_OF_WEEK runs from SUNDAY to SATURDAY, and each value maps to a three-letter tag with
        // a period.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String dayInfo = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayInfo = "SUN.";
                break;
            case Calendar.MONDAY:
                dayInfo = "MON.";
                break;
            case Calendar.TUESDAY:
                dayInfo = "TUE.";
                break;
            case Calendar.WEDNESDAY:
                dayInfo = "WED.";
                break;
            case Calendar.THURSDAY:
                dayInfo = "THU.";
                break;
            case Calendar.FRIDAY:
                dayInfo = "FRI.";
                break;
            case Calendar.SATURDAY:
                dayInfo = "SAT.";
                break;
            default:
                break;
        }

        return new String[]{dayInfo, formattedDate};
    }

    public String[] getCurrentTimeInfo() {
        Calendar calendar = Calendar.getInstance();
        // Subtracts the zone offset at this instant, so formatting in the local zone shows UTC
        // wall time, e.g. at UTC+2 an offset of 7,200,000 ms turns 14:00 into 12:00.
        calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getOffset(calendar.getTimeInMillis()));
        Date date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String utcTime = sdf.format(date);
        // Local time comes from a second clock read, so it can differ from the UTC string by a
        // second.
        String localTime = sdf.format(Calendar.getInstance().getTime());


        date = calendar.getTime();
        // 12-hour clock with an AM/PM marker, e.g. 02:05:09 PM.
        sdf = new SimpleDateFormat("hh:mm:ss a");
        String utcTime12 = sdf.format(date);
        String localTime12 = sdf.format(Calendar.getInstance().getTime());

        return new String[]{utcTime, localTime, utcTime12, localTime12};
    }

    public String getFirstFixTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public String getSunRiseSetTime(Date date) {
        // No leading zero on the hour, e.g. 6:42 AM.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(date);
    }
}
