/*
 * Loads a schedule for the three days around a given date. It normalizes the date to local
 * midnight, posts each day in form field theDate2 and scrapes time and name from the rows of the
 * returned table. The three day lists are joined in order and, with the midnight date, passed to
 * TranslationItemsBuilder on the main thread. A day that fails to load is left out, and rows that
 * do not parse are skipped, so the result may be partial or empty.
 */
package ru.prinolix.vos.radio;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProgramReader extends AsyncTask<java.util.Date, Void, ArrayList<Map<String, String>>> {

    public final String READ_URL = "http://www.radiovos.ru";
    public final String PARM_NAME = "theDate2";

    /**
     * Set in doInBackground and read in onPostExecute; stays null when the task was not given
     * exactly one date.
     */
    private Date centralDate;

    @Override
    protected ArrayList<Map<String, String>> doInBackground(Date... d) {

        ArrayList<Map<String, String>> result = null;

        // Any other number of dates returns null without touching the network.
        if (d.length == 1) {

            GregorianCalendar yesterday = new GregorianCalendar();
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar tomorrow = new GregorianCalendar();
            today.setTime(d[0]);

            // Clearing the time fields turns, say, 14:37 into 00:00 of the same day, so yesterday
            // and tomorrow are whole calendar days.
            today.set(GregorianCalendar.HOUR_OF_DAY, 0);
            today.set(GregorianCalendar.MINUTE, 0);
            today.set(GregorianCalendar.SECOND, 0);
            today.set(GregorianCalendar.MILLISECOND, 0);

            centralDate = today.getTime();

            yesterday.setTime(today.getTime());
            // add rolls across month and year ends, so the first of a month minus one day is the
            // last day of the month before.
            yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);

            tomorrow.setTime(today.getTime());
            tomorrow.add(GregorianCalendar.DAY_OF_MONTH, +1);

            ArrayList<Map<String, String>> y= this.readInfo(yesterday.getTime());
            ArrayList<Map<String, String>> td = this.readInfo(today.getTime());
            ArrayList<Map<String, String>> tm = this.readInfo(tomorrow.getTime());

            result = new ArrayList<>();

            if(y!=null)
                result.addAll(y);

            if(td!=null)
                result.addAll(td);

            if (tm != null)
                result.addAll(tm);
        }

        return result;
    }

    private String formatDate(java.util.Date d) {
        // Two-digit day, two-digit month and four-digit year joined by dots, in the device's time
        // zone.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
        f.setTimeZone(TimeZone.getDefault());
        return f.format(d);
    }

    /**
     * Posts the same form through HttpURLConnection and returns the whole body as UTF-8 text on
     * HTTP 200; any other status or any exception gives null.
     */
    private String readData(Date when) {

        String params;
        String result = null;

        try {
            params = this.PARM_NAME + "=" + formatDate(when);
        } catch (Exception e) {
            return result;
        }

        try {

            URL url = new URL(this.READ_URL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // The body holds only ASCII characters, so its length in the default charset matches
            // the UTF-8 bytes written.
            conn.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            OutputStream os = conn.getOutputStream();
            byte[] data = params.getBytes("UTF-8");

            os.write(data);
            conn.connect();

            int responseCode = conn.getResponseCode();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[8192];

                int bytesRead;

                while ((bytesRead = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, bytesRead);
                }

                byte[] data_r = baos.toByteArray();
                baos.close();
                is.close();
                conn.disconnect();

                result = new String(data_r, "UTF-8");
            }

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }

        return result;
    }

    private ArrayList<Map<String, String>> readInfo(Date when) {

        ArrayList<Map<String, String>> result = new ArrayList<>();
        String day = formatDate(when);

        Document document;

        try {
            // A network failure makes this day null, which doInBackground skips.
            document = Jsoup.connect(this.READ_URL).data(this.PARM_NAME, day).post();
        } catch (IOException e) {
                return null;
        }

        Elements rows = document.select("#shd tr");

        for (Element row : rows) {

            // Rows with fewer than two td cells throw on get and are skipped by the empty catch.
            try {
				/*
				 0 - время
				 1 - название
				 */

                Elements cells = row.select("td");
                String time = cells.get(0).text();
                String name = cells.get(1).text();

                HashMap<String, String> item = new HashMap<>();

                item.put("time", time);
                item.put("name", name);
                // Each item also records the day it came from, in the same form used for the
                // request.
                item.put("date", day);

                result.add(item);

            } catch (Exception e) {
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Map<String, String>> fullList) {
        super.onPostExecute(fullList);

        // fullList is null when no single date was given; centralDate is then null too.
        TranslationItemsBuilder.getInstance().setHashMap(fullList, this.centralDate);
    }
}
