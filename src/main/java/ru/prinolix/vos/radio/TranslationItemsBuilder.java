/*
 * Builds the list of scheduled broadcast items for one day. Each date/time/name row is read in a
 * fixed UTC+3 zone and becomes a map holding the epoch stamp, the device-local "HH:mm" text and a
 * spoken Russian time phrase. readToday and readTomorrow first try a recent cached copy in the
 * controller's SharedPreferences, and otherwise start a ProgramReader fetch through update.
 * setHashMap rebuilds both lists from raw rows, keeps the items left for today, notifies the
 * controller and writes the rows back to the cache under "today" or "tomorrow". One shared
 * instance holds the lists, the current item and a busy flag that makes timer-driven reloads skip
 * while a load is running.
 */
package ru.prinolix.vos.radio;

import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationItemsBuilder {

    public static final String TOK_TIME = "time";
    public static final String TOK_NAME = "name";
    public static final String TOK_TIMESTAMP = "timeStamp";
    public static final String PRONOUNCE = "timeSpeech";

    private static TranslationItemsBuilder instance;
    /**
     * Every row that parsed, in the order it was added.
     */
    private ArrayList<Map<String, Object>> items;
    /**
     * Filled by filterToday, which never empties it first, so clear must run before each rebuild,
     * as setHashMap does.
     */
    private ArrayList<Map<String, Object>> cleanItems;
    private ITranslationControl controller;

    /**
     * Matches a one- or two-digit day and month and a four-digit year, e.g. "5.3.2024".
     */
    private final String PAT_DATE = "^(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})$";
    /**
     * Matches one- or two-digit hours and minutes, e.g. "9:07".
     */
    private final String PAT_TIME = "^(\\d{1,2}):(\\d{1,2})$";
    private final String SFMT_TIME = "HH:mm";

    private Pattern DATE_PATTERN;
    private Pattern TIME_PATTERN;
    private TimeZone MSK_TZ;
    private SimpleDateFormat FMT_TIME;
    /**
     * Scratch calendar shared by add and formatTimeText.
     */
    private GregorianCalendar CURRENT_CALENDAR;
    /**
     * Set by filterToday to the last item, in list order, whose stamp lies before the filtering
     * moment; null when there is none.
     */
    private Map<String, Object> currentTranslation;

    private boolean busy = false;

    public int getLength(){
        return items.size();
    }

    public Boolean isEmpty(){
        return items.isEmpty();
    }

    private TranslationItemsBuilder(){
        instance = this;
        items = new ArrayList<>();
        cleanItems = new ArrayList<>();
        DATE_PATTERN = Pattern.compile(PAT_DATE);
        TIME_PATTERN = Pattern.compile(PAT_TIME);
        // Fixed offset of 3 × 3600 × 1000 = 10,800,000 ms with no daylight saving; every source
        // time is read in this zone.
        MSK_TZ = new SimpleTimeZone(3 * 3600 * 1000, "ServerTZ");
        FMT_TIME = new SimpleDateFormat(SFMT_TIME);
        // The displayed time uses the device zone, so a source time of 12:00 at UTC+3 shows as
        // "14:00" on a device at UTC+5.
        FMT_TIME.setTimeZone(TimeZone.getDefault());
        CURRENT_CALENDAR = new GregorianCalendar(TimeZone.getDefault());
    }

    public TranslationItemsBuilder clear(){
        items.clear();
        cleanItems.clear();
        return this;
    }

    private Date stringToDate(String date, String time) throws Exception {
        Calendar c = GregorianCalendar.getInstance(MSK_TZ);
        Matcher m = DATE_PATTERN.matcher(date);
        if(m.find()){
            Matcher m2 = TIME_PATTERN.matcher(time);
            if(m2.find()){
                // Calendar months are zero-based, so "05.03.2024" with "9:07" becomes set(2024, 2,
                // 5, 9, 7, 0) in the UTC+3 zone.
                c.set(Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(2)) - 1,
                        Integer.parseInt(m.group(1)),
                        Integer.parseInt(m2.group(1)),
                        Integer.parseInt(m2.group(2)),
                        0);
                return c.getTime();
            }
        }
        // Reached when either the date or the time fails its pattern.
        throw new Exception("cant cast");
    }

    public TranslationItemsBuilder add(String date, String time, String _name) {
        try {
            // A row that cannot be parsed is logged and dropped, and the builder is still returned
            // so chained calls continue.
            add(stringToDate(date, time), _name);
        }
        catch (Exception e){
            Log.d("x", e.getMessage());
        }
        return this;
    }

    public TranslationItemsBuilder add(Date date, String _name){
        Map<String, Object> item = new HashMap<String, Object>();
        // The calendar must be set before both the text format and formatTimeText, since both read
        // this shared calendar.
        CURRENT_CALENDAR.setTime(date);
        String formattedTime = FMT_TIME.format(CURRENT_CALENDAR.getTime());

        item.put(TOK_NAME,  _name);
        item.put(TOK_TIMESTAMP, date.getTime());
        item.put(TOK_TIME, formattedTime);
        // For a local time of 9:07 and the name "News" this stores "Девять часов, Семь минут.
        // News".
        item.put(PRONOUNCE, formatTimeText(CURRENT_CALENDAR, _name));
        items.add(item);
        return this;
    }

    private String formatTimeText(GregorianCalendar date, String name){
        return castHours(date.get(Calendar.HOUR_OF_DAY)) + ", " + castMinutes(date.get(Calendar.MINUTE)) + ". " + name;
    }

    private String castHours(int hours){
        return TimePronounce.getInstance().pronounceHours(hours);
    }

    private String castMinutes(int minutes){
        return TimePronounce.getInstance().pronounceMinutes(minutes);
    }

    public ArrayList<Map<String, Object>> getList(){
        return items;
    }

    public static TranslationItemsBuilder getInstance(){
        return instance == null ? new TranslationItemsBuilder() : instance;
    }

    public void setHashMap(ArrayList<Map<String, String>> data, Date centralDate){
        // Clearing first keeps rows from an earlier load out of both lists.
        this.clear();
        for (Map<String, String> one : data) {
            // A row that lacks any of the three keys is skipped without logging.
            if(one.containsKey("date") && one.containsKey("time") && one.containsKey("name")) {
                add(one.get("date"), one.get("time"), one.get("name"));
            }
        }
        // Filtering runs after all rows are added, so the current item is chosen from the whole
        // list.
        filterToday();
        if(this.controller != null){
            controller.onAfterTranslationControlUpdateEnds(this);

            // readTomorrow passes tomorrow's midnight, which lies in the future, so it selects
            // "tomorrow"; readToday passes today's midnight, which has passed, so it selects
            // "today".
            String dayKey = centralDate.getTime() > new Date().getTime() ? "tomorrow" : "today";

            SharedPreferences preferences = controller.getPreferencesObject();
            // The raw rows are stored rather than the built maps, so a later cache read rebuilds
            // them through this same method; commit writes synchronously.
            preferences.edit().putString(dayKey, TranslationSerializer.create(centralDate, data).out()).commit();
        }
        // This is the only place shown that resets the flag set by readToday.
        busy=false;
    }

    private void filterToday(){
        // keeps items from now until the next local midnight; the last already started item becomes current
        Long
                from = new Date().getTime(),
                toExclusive = null;

        GregorianCalendar nakedDay = new GregorianCalendar(TimeZone.getDefault());
        nakedDay.set(Calendar.HOUR_OF_DAY, 0);
        nakedDay.set(Calendar.MINUTE, 0);
        nakedDay.set(Calendar.SECOND, 0);
        nakedDay.set(Calendar.MILLISECOND, 0);
        // Moves to the next local midnight, e.g. at 22:30 the exclusive end becomes 00:00 of the
        // following day.
        nakedDay.add(Calendar.DATE, 1);

        toExclusive = nakedDay.getTime().getTime();

        currentTranslation = null;

        for (Map<String, Object> item : items) {
            Long stamp = (Long)item.get(TOK_TIMESTAMP);
            // The window includes the current moment and excludes midnight, so an item starting
            // exactly at 00:00 tomorrow is left out.
            if(stamp >= from && stamp < toExclusive) {
                cleanItems.add(item);
            }

            if(stamp < from){
                currentTranslation = item;
            }
        }
    }

    public ArrayList<Map<String, Object>> clearedItems(){
        return cleanItems;
    }

    public void readTodayByTimer(){
        // A timer tick does nothing while a load started by readToday is still marked busy.
        if(!busy)readToday();
    }

    public void readToday(){
        // Marked before loading; it is cleared only when setHashMap finishes.
        busy = true;

        GregorianCalendar today = new GregorianCalendar(TimeZone.getDefault());

        today.setTime(new Date());
        // Truncates to today's local midnight, which is used both as the cache marker and as the
        // fetch date.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);


        if(controller != null){
            SharedPreferences pobj = controller.getPreferencesObject();
            try{
                String encdata = pobj.getString("today", null);
                TranslationSerializer serobj = TranslationSerializer.readValid(encdata);
                if(serobj != null) {
                    // A cached copy saved within the last three hours with at least one row is
                    // reused, and setHashMap then writes it back under "today".
                    if(serobj.isValid() && serobj.doCheckStamp(today.getTime().getTime())){
                        setHashMap(serobj.getData(), today.getTime());
                        return;
                    }
                }
            }
            catch (Exception e){
                // A cache failure only logs, and control falls through to a fresh fetch below.
                Log.d("x", e.getMessage());
            }

        }

        update(today.getTime());
    }

    public void readTomorrow(){
        GregorianCalendar today = new GregorianCalendar(TimeZone.getDefault());

        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Tomorrow's local midnight is used as both the marker compared with the cache and the
        // date passed to the fetch.
        today.add(Calendar.DATE, 1);

        if(controller != null){
            SharedPreferences pobj = controller.getPreferencesObject();
            try{
                String encdata = pobj.getString("tomorrow", null);

                TranslationSerializer serobj = TranslationSerializer.readValid(encdata);
                if(serobj != null) {
                    // The cached stamp must equal tomorrow's local midnight exactly.
                    if(serobj.isValid() && serobj.checkStamp(today.getTime())){
                        setHashMap(serobj.getData(), today.getTime());
                        return;
                    }
                }
            }
            catch (Exception e){
            }

        }

        // Without a usable cache, tomorrow's schedule is requested from the reader.
        update(today.getTime());
    }

    public void update(Date when) {
        if (controller != null) {
            // The controller is told about the load before the reader starts.
            controller.onBeforeTranslationControlUpdateStarts();
        }
        new ProgramReader().execute(when);
    }

    public TranslationItemsBuilder setController(ITranslationControl _controller){
        this.controller = _controller;
        return this;
    }

    public Map<String, Object> getCurrent(){
        // Null until a filter has found an item that started before it ran.
        return currentTranslation;
    }
}
