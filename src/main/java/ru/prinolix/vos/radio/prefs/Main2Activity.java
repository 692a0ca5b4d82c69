/*
 * Settings screen that lets the user pick the stream source and switch the inverted theme, both
 * kept in the "VOS" shared preferences. onCreate builds one radio button per source from
 * SourceList and checks the saved one. Toggling the theme checkbox saves both values at once and
 * recreates the activity so the new theme applies. Leaving through back or the up arrow saves both
 * values, broadcasts a stream-change message to the player side and finishes.
 */
package ru.prinolix.vos.radio.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.prinolix.vos.radio.R;
import ru.prinolix.vos.radio.service.IPlayerListenerConst;

public class Main2Activity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * While false, onCheckedChanged ignores events, so the checkbox can be set from preferences in
     * onCreate without saving or recreating.
     */
    private boolean usecheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean ninvert = getSharedPreferences("VOS", MODE_PRIVATE).getBoolean("invert", false);
        // The theme has to be set before setContentView inflates the layout, or the inverted style
        // would not take effect.
        if(ninvert) setTheme(R.style.prinolix_default_inverted);
        setTitle("Радио ВОС - настройки");

        setContentView(R.layout.activity_main2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);

        //присоединяем ActionBar
        try {


            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeActionContentDescription("Назад");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception E) {
            Log.d("aaa", E.getMessage());
        }

       // Saved source id, 1 when nothing is stored yet.
       int currentSource = getSharedPreferences("VOS", MODE_PRIVATE).getInt("streamSource", 1);


        SourceList sources = SourceList.getInstance(this);
        RadioGroup sourceGroup = (RadioGroup) findViewById(R.id.source_radio);
        RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        RadioButton button;
        for (Source source : sources.getItems()) {
            button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_ifl, null);
            button.setTag(source.getId());
            button.setText(source.getText());
            button.setContentDescription(source.getText());
            button.setChecked((source.getId() == currentSource));
            button.setLayoutParams(p);
            // The view id equals the source id, so check(currentSource) below and
            // getCheckedRadioButtonId in onBackPressed work directly in source ids.
            button.setId(source.getId());
            sourceGroup.addView(button);
        }

        try {
            // Checks the saved source through the group so the group tracks the selection; any
            // failure is ignored and the per-button setChecked above remains.
            sourceGroup.check(currentSource);
        } catch (Exception e) {
        }

        usecheck = false;
        boolean inverse = getSharedPreferences("VOS", MODE_PRIVATE).getBoolean("invert", false);
        ((CheckBox) findViewById(R.id.check_inverse)).setChecked(inverse);
        ((CheckBox) findViewById(R.id.check_inverse)).setOnCheckedChangeListener(this);
        usecheck = true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation takes the same save-and-broadcast path as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        RadioGroup sourceGroup = (RadioGroup) findViewById(R.id.source_radio);
        // Gives -1 when no button is checked, and that value is stored as is.
        int id = sourceGroup.getCheckedRadioButtonId();
        SharedPreferences pref = getSharedPreferences("VOS", MODE_PRIVATE);
        boolean new_inverse = ((CheckBox)findViewById(R.id.check_inverse)).isChecked();

        // commit writes synchronously, so the preferences hold the new values before the broadcast
        // below goes out.
        pref.edit()
                .putInt("streamSource", id)
                .putBoolean("invert", new_inverse)
                .commit();


        Intent i = new Intent(IPlayerListenerConst.INTENT_UID);
        i.putExtra(IPlayerListenerConst.INTENT_FIELD_REASON, IPlayerListenerConst.INTENT_REASON_STREAM);
        // The flag is sent as true whether or not the theme actually changed.
        i.putExtra(IPlayerListenerConst.INTENT_FIELD_INVERSE_CHANGED, true);
        sendBroadcast(i);
        // finish is called instead of super.onBackPressed, so the activity closes only after the
        // save and broadcast.
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The source is saved here too, so recreate does not lose a selection made before the
        // checkbox was toggled.
        if (usecheck) {
            RadioGroup sourceGroup = (RadioGroup) findViewById(R.id.source_radio);
            int id = sourceGroup.getCheckedRadioButtonId();
            SharedPreferences pref = getSharedPreferences("VOS", MODE_PRIVATE);
            boolean new_inverse = ((CheckBox) findViewById(R.id.check_inverse)).isChecked();

            pref.edit()
                    .putInt("streamSource", id)
                    .putBoolean("invert", new_inverse)
                    .commit();
            ((CheckBox) findViewById(R.id.check_inverse)).setOnCheckedChangeListener(null);
            // The listener is detached before recreate; the new instance's onCreate then reads the
            // saved flag and applies the matching theme.
            recreate();
        }
    }
}
