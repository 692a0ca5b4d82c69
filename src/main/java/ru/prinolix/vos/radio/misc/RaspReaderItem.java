/*
 * Parses a schedule entry's date and time, given as server time at a fixed UTC+3 offset, into a
 * Date. It then formats that Date in the device's time zone as HH:mm text and as a spoken phrase
 * followed by the name. The patterns, formatter and both calendars are static and shared by all
 * items; the first constructor call creates them.
 */
package ru.prinolix.vos.radio.misc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.prinolix.vos.radio.TimePronounce;

public class RaspReaderItem {

    /**
     * Fixed offset of 10800000 ms, three hours ahead of UTC, used to read the given date and time.
     */
    private static TimeZone MSK_TZ;
    private static GregorianCalendar SERVER_CALENDAR;
    private static GregorianCalendar CURRENT_CALENDAR;

    private static SimpleDateFormat FMT_TIME;
    private static final String SFMT_TIME = "HH:mm";

    private static Pattern DATE_PATTERN;
    private static final String PAT_DATE = "^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})$";

    private static Pattern TIME_PATTERN;
    private static final String PAT_TIME = "^(\\d{1,2}):(\\d{1,2})$";

    private Date date;
    private String sText;

    private String sTime;
    private String sPronounce;


    private void preInit() {
        // MSK_TZ serves as the flag that all the static fields have been created. The device zone
        // is read only here, so later zone changes don't affect new items.
        if (MSK_TZ == null) {
            DATE_PATTERN = Pattern.compile(PAT_DATE);
            TIME_PATTERN = Pattern.compile(PAT_TIME);
            MSK_TZ = new SimpleTimeZone(
                    10800000, "ServerTZ");
            FMT_TIME = new SimpleDateFormat(SFMT_TIME);
            FMT_TIME.setTimeZone(TimeZone.getDefault());
            CURRENT_CALENDAR = new GregorianCalendar(TimeZone.getDefault());
            SERVER_CALENDAR = new GregorianCalendar(MSK_TZ);
        }
    }

    /**
     * sText is set before formatTimeText, which appends it to the spoken phrase and also fills
     * sTime. Date or time text that does not parse makes the constructor throw.
     */
    public RaspReaderItem(String _date, String _time, String _name) throws Exception {
        preInit();
        date = str2Date(_date, _time);
        sText = _name;
        sPronounce = formatTimeText();
    }

    private String formatTimeText(){
        CURRENT_CALENDAR.setTime(date);
        sTime = FMT_TIME.format(CURRENT_CALENDAR.getTime());
        // Hour and minute are read in the device zone, matching sTime; for example, 18:00 server
        // time on a device at UTC+5 gives 20:00.
        int H = CURRENT_CALENDAR.get(Calendar.HOUR_OF_DAY);
        int M = CURRENT_CALENDAR.get(Calendar.MINUTE);
        return TimePronounce.getInstance().pronounceHours(H)+", "+TimePronounce.getInstance().pronounceMinutes(M)+". "+sText;
    }

    private Date str2Date(String D, String T) throws Exception {
        Matcher m = DATE_PATTERN.matcher(D);
        Matcher m2;
        if (m.find()){
            m2 = TIME_PATTERN.matcher(T);
            if (m2.find()){
                // Calendar months count from zero, hence the minus one; seconds are set to zero.
                SERVER_CALENDAR.set(
                        Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(2))-1,
                        Integer.parseInt(m.group(1)),
                        Integer.parseInt(m2.group(1)),
                        Integer.parseInt(m2.group(2)),
                        0);
                return SERVER_CALENDAR.getTime();
            }
        }
        // Reached when the date does not match day.month.year with a four-digit year, or the time
        // does not match hours:minutes with one or two digits each.
        throw new Exception("cant cast");
    }

    public static RaspReaderItem create(String _date, String _time, String _name) throws Exception {
        return new RaspReaderItem(_date, _time,_name);
    }

    public static RaspReaderItem create(Map<String, String> x) throws Exception {
        // Reads the keys date, time and name from the map.
        return new RaspReaderItem(x.get("date"), x.get("time"), x.get("name"));
    }

    public Date getDate() {
        return date;
    }

    public long getDateLong() {
        return date.getTime();
    }

    public String getsText() {
        return sText;
    }

    public String getsPronounce(){
        return sPronounce;
    }

    public String getsTime(){
        return sTime;
    }
}
