package ru.prinolix.vos.radio.contacts;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

/**
 * The contacts list: each row shows the keys given in from; getItem returns the Contact.
 */
public class ContactsAdapter extends SimpleAdapter {

    public ContactsAdapter(Context context, List<Contact> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
    }
}
