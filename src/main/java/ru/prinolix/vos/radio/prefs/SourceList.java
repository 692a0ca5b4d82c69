/*
 * Lazily created singleton list of stream sources read from the streamsources XML resource. Each
 * source element gives a url, a text label and an id. getUrlById maps a stored id back to a url
 * and falls back to the first source for ids outside the list.
 */
package ru.prinolix.vos.radio.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.prinolix.vos.radio.R;

public class SourceList {

    private static SourceList instance = null;

    private ArrayList<Source>items;
    private Context context;

    /**
     * The application context of the first call is kept for good. A parse error is logged and
     * leaves the list holding only the sources read before it.
     */
    private SourceList(Context c) {
        // Stored before parsing, so getInstance returns this object from then on.
        instance = this;
        items = new ArrayList<>();
        context = c.getApplicationContext();

        try {
            _setItems();
        } catch (Exception E) {
            Log.d("SolurceList", E.getMessage());
        }
    }

    /**
     * Walks the pull parser events and acts only on start tags named source; other tags and text
     * are skipped. The parser is closed in finally even when a step throws.
     */
    private void _setItems() throws XmlPullParserException, IOException {
        Resources res = context.getResources();
        XmlResourceParser parser = res.getXml(R.xml.streamsources);
        try {
            int eventType = parser.getEventType();

            while(eventType!=XmlPullParser.END_DOCUMENT) {
                if(eventType==XmlPullParser.START_TAG) {
                    if("source".equals(parser.getName())) {
                        Source s = Source.create(parser.getAttributeValue(null, "url"),
                                                 parser.getAttributeValue(null, "text"),
                                                 parser.getAttributeIntValue(null, "id", -1));

                        // Inserts at the id position, so list index equals id only when ids come
                        // as 0, 1, 2 in file order; a missing id (-1) or one above the current
                        // size throws and ends parsing.
                        items.add(s.getId(), s);
                    }
                }
                eventType = parser.next();
            }
        } finally {
            parser.close();
        }
    }

    public ArrayList<Source> getItems() {
        return items;
    }

    public static SourceList getInstance(Context c) {
        // The context is only used on the first call.
        return (instance == null) ? (new SourceList(c)) : (instance);
    }

    public String getUrlById(int id) {
         Source s = (id >= 0 && id < items.size()) ? items.get(id) : null;

        String url;
        if(s!=null){
            url=s.getUrl();
        } else {
            // With three items, id 5 or -1 lands here and returns the first url; on an empty list
            // get(0) throws IndexOutOfBoundsException.
            s = items.get(0);
            url = s.getUrl();
        }

        return url;
    }
}
