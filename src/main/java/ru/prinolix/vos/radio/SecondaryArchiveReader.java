/*
 * Downloads and parses an RSS-style feed in the background. Each channel item becomes a map with
 * its title under "name" and its enclosure URL under "url". The finished list goes to the shared
 * SecondaryArchiveBuilder on the UI thread.
 */
package ru.prinolix.vos.radio;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SecondaryArchiveReader extends AsyncTask<String, Void, ArrayList<Map<String, String>>> {
    /**
     * Set to the URL only after a successful parse, so a failed fetch passes a null URL on and is
     * not cached.
     */
    private String loading;
    @Override
    protected ArrayList<Map<String, String>> doInBackground(String... args) {
        loading = null;
        if(args == null || args.length <= 0) return null;
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        String url = args[0];

        try {
            Document mainPage = Jsoup.connect(url).get();
            Elements list = mainPage.select("channel item");
            for (Element el : list) {
                try {
                    String name = el.select("title").text();
                    String link = el.select("enclosure").attr("url");
                    // jsoup returns empty strings for missing elements or attributes, so entries
                    // without a title or an enclosure URL are skipped.
                    if(name == null || link == null ||  name.length() <= 0 || link.length() <= 0) continue;
                    Map<String, String> data = new HashMap<>();
                    data.put("name", name);
                    data.put("url", link);
                    arrayList.add(data);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch(Exception e){
            // Any connection or parse failure yields null rather than a partial list.
            return null;
        }

        loading = url;
        return arrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<Map<String, String>> maps) {
        // Runs on the UI thread; getInstance creates the builder if none exists yet.
        SecondaryArchiveBuilder.getInstance().setHashMap(maps, loading);
        super.onPostExecute(maps);
    }
}
