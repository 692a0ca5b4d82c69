/*
 * Shows the contacts from ContactsList in a list. When one is tapped, it asks the system to open a
 * URI made from that contact's protocol and value, then closes itself. The theme follows the
 * stored "invert" preference, and a failed launch shows an alert whose button closes the screen.
 */
package ru.prinolix.vos.radio.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.prinolix.vos.radio.R;
import ru.prinolix.vos.radio.misc.ContactsList;

public class Contacts extends AppCompatActivity implements AdapterView.OnItemClickListener {


   private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is switched before setContentView, since views inflated afterwards take their
        // styling from it.
        SharedPreferences sp = getSharedPreferences("VOS", Context.MODE_PRIVATE);
        boolean ninvert = sp.getBoolean("invert", false);

        if (ninvert) {
            setTheme(R.style.prinolix_default_inverted);
        }

        setContentView(R.layout.activity_contacts);

        setTitle("Радио ВОС - Контакты");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar4));


        // Any failure while configuring the back arrow, such as a missing action bar, is ignored
        // so the list still loads.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeActionContentDescription("Назад");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }
        ListView lv = (ListView) findViewById(R.id.contact_list);
        ContactsList contacts = ContactsList.getInstance(this);
        // Each row shows the value the contact returns for the key "label" in the contact_text
        // view.
        String[] from = new String[]{"label"};
        int[] to = new int[]{R.id.contact_text};
        adapter = new ContactsAdapter(this, contacts.getItems(), R.layout.contacts_item, from, to);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact item = null;
        try {
            // A failed cast leaves item null, and the tap is then ignored.
            item = (Contact) parent.getItemAtPosition(position);
        } catch (Exception ignored) {
        }
        if (item != null) {
            try {
                // The protocol becomes the URI scheme and the value its scheme-specific part, so
                // protocol "tel" with value "123" gives "tel:123".
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.fromParts(item.getProtocol(), item.getValue(), null)));
            } catch (Exception e) {
                new AlertDialog.Builder(this)
                        .setMessage("На вашем девайсе отсутствует приложение для этого действия!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Returns without finishing so the alert stays visible; its Ok button closes the
                // screen instead.
                return;
            }
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
