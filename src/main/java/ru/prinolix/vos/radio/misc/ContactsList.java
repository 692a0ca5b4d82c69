/*
 * Loads every contact tag from the contacts XML resource into a list shared by all callers of
 * getInstance. Parsing happens in the constructor, and the context passed there is the one kept.
 */
package ru.prinolix.vos.radio.misc;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.prinolix.vos.radio.R;
import ru.prinolix.vos.radio.contacts.Contact;

public class ContactsList {

    private static ContactsList instance = null;
    private Context context;
    private ArrayList<Contact> items;

    private ContactsList(Context context) {
        instance = this;
        items = new ArrayList<>();
        this.context = context;
        // A parse error is only logged; contacts read before it stay in the list.
        try {
            _setItems();
        } catch (Exception e) {
            Log.d("ContactsList", e.getMessage());
        }
    }

    private void _setItems() throws XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(R.xml.contacts);
        int eventType = parser.getEventType();

        // Walks all parser events; Contact.create runs while the parser is on a contact start tag,
        // so it reads that tag's attributes.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if ("contact".equals(parser.getName())) {
                    Contact s = Contact.create(parser);
                    items.add(s);
                }
            }
            eventType = parser.next();
        }
    }

    public ArrayList<Contact> getItems() {
        return items;
    }

    public static ContactsList getInstance(Context context) {
        // Once instance is set, later calls return it and ignore their context.
        return instance == null ? new ContactsList(context) : instance;
    }

}
