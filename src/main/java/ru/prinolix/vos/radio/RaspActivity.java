/*
 * Shows the radio schedule for today or tomorrow in a list that can be filtered. onCreate applies
 * the saved theme and sets up the toolbar, then wires the controls and starts the load. reload
 * shows a spinner and starts a program read for midnight of the target day. onReadComplete keeps
 * only the entries inside that day and fills the adapter. An empty result or a read error starts a
 * connectivity check, and its result picks the message of a retry-or-cancel dialog.
 */
package ru.prinolix.vos.radio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import ru.prinolix.vos.radio.misc.IPing;
import ru.prinolix.vos.radio.misc.IProgramReaderListener;
import ru.prinolix.vos.radio.misc.PingTread;
import ru.prinolix.vos.radio.misc.RaspAdapter;
import ru.prinolix.vos.radio.misc.RaspReaderItem;

public class RaspActivity extends AppCompatActivity implements IProgramReaderListener, View.OnClickListener, IPing {

    private ListView list = null;
    private ArrayAdapter<RaspReaderItem> adapter = null;
    private EditText filter = null;
    private ImageButton clearFilter = null;
    private RelativeLayout spinner = null;
    private View content = null;

    /**
     * Holds either "today" or "tomorrow" once createList has normalised it; castDate and the date
     * window in onReadComplete both branch on it.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("VOS", MODE_PRIVATE);
        boolean invert = sp.getBoolean("invert", false);
        // The theme has to be set before setContentView inflates the layout, or the inverted style
        // would not reach these views.
        if(invert) this.setTheme(R.style.prinolix_default_inverted);

        setTitle("Радио ВОС - расписание");
        setContentView(R.layout.activity_raspison);
        Toolbar toolbar = (Toolbar) findViewById(R.id.rasp_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so any exception here is only logged and the screen
        // still opens, just without the back arrow.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeActionContentDescription("Назад");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception e) {Log.d("aaa", e.getMessage());}

        // initControls must run first, because createList and reload use the list, spinner and
        // filter fields it fills in.
        initControls().createList();
    }

    protected RaspActivity initControls() {
        spinner = (RelativeLayout) findViewById(R.id.rasp_spinn);
        list = (ListView) findViewById(R.id.raspList);
        filter = (EditText) findViewById(R.id.search_rasp);
        clearFilter = (ImageButton) findViewById(R.id.rasp_reset_filter);
        content = findViewById(R.id.rasp_content);

        clearFilter.setOnClickListener(this);

        // Every edit re-filters the adapter, which relies on createList having assigned the
        // adapter before the user can type.
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        return this;
    }

    protected RaspActivity showLoader() {
        spinner.setVisibility(View.VISIBLE);
        filter.setVisibility(View.GONE);
        // While loading, the content loses focus and is hidden from accessibility services, so
        // screen readers land on the spinner instead.
        disableViewAccessbility(content);
        enableViewAccessbility(spinner);
        return this;
    }

    protected RaspActivity hideLoader() {
        disableViewAccessbility(spinner);

        filter.setVisibility(View.VISIBLE);
        filter.setFocusable(true);
        filter.setFocusableInTouchMode(true);

        spinner.setVisibility(View.GONE);
        enableViewAccessbility(content);
        return this;
    }

    protected void createList() {
        // When there is no date extra the mode is "today"; any extra that is not exactly "today"
        // becomes "tomorrow", so an extra of "monday" gives "tomorrow".
        mode = getIntent().hasExtra("date") ? getIntent().getStringExtra("date") : "today";
        mode = "today".equals(mode) ? "today" : "tomorrow";

        adapter = new RaspAdapter(this);

        list.setAdapter(adapter);
        reload();

    }

    protected void reload() {
        showLoader();
        // The reader gets this activity as its listener and the start of the target day as its
        // argument.
        new ProgramReaderEv().setListener(this).execute(castDate(mode));
    }

    /**
     * Returns local midnight of today, or of tomorrow when mode is "tomorrow"; at 15:30 in "today"
     * mode, for example, the result is 00:00:00.000 of the same day.
     */
    protected Date castDate(String mode) {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        if("tomorrow".equals(mode)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTime();
    }

    private void disableViewAccessbility(View view) {
        if(view != null) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            // Below API 16 the view only loses focusability, because the accessibility flag needs
            // JELLY_BEAN.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // NO_HIDE_DESCENDANTS hides the view's children from accessibility services as
                // well.
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    private void disableViewAccessbility(int viewId) {
        disableViewAccessbility(findViewById(viewId));
    }

    private void enableViewAccessbility(View view) {
        if(view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    private void enableViewAccessbility(int viewId) {
        enableViewAccessbility(findViewById(viewId));
    }

    @Override
    public void onReadComplete(ArrayList<Map<String, String>> response) {
        ArrayList<RaspReaderItem> arrayList = new ArrayList<>();
        // Rebuilds the same midnight that castDate computes, so the filter window matches the
        // requested day; the two must stay in step.
        GregorianCalendar currentDate = new GregorianCalendar(TimeZone.getDefault());
        GregorianCalendar lastDate = new GregorianCalendar(TimeZone.getDefault());

        currentDate.setTime(new Date());
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        lastDate.setTime(currentDate.getTime());
        // The window runs from midnight of the target day to midnight of the following day. In
        // "tomorrow" mode, requested at any time today, it spans from tonight's midnight to the
        // midnight after.
        if("tomorrow".equals(mode)) {
            lastDate.add(Calendar.DAY_OF_MONTH, 2);
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            lastDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        long min = currentDate.getTime().getTime();
        long max = lastDate.getTime().getTime();

        for (Map<String, String> item : response) {
            try {
                // Rows that RaspReaderItem.create rejects by throwing are dropped without notice.
                RaspReaderItem raspItem = RaspReaderItem.create(item);
                // Both bounds are inclusive, so an entry timed exactly at the next midnight still
                // passes.
                if(raspItem.getDateLong() >= min && raspItem.getDateLong() <= max) {
                    arrayList.add(raspItem);
                }
            }catch (Exception e) {}
        }

        // A response with no rows on the target day is treated like a failed read, so the user
        // gets the error dialog rather than an empty list.
        if (arrayList.size() == 0) {
            onReadError("Empty");
        } else {
            // Clearing first makes a retry replace the earlier rows instead of adding to them.
            adapter.clear();
            adapter.addAll(arrayList);
            hideLoader();
        }
    }

    @Override
    public void onReadError(String reason) {
        // The reason is not shown; the ping check decides which explanation pingResult puts in the
        // dialog.
        new PingTread().setInterface(this).execute();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; onSupportNavigateUp routes the toolbar arrow here as well.
        this.finish();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.rasp_reset_filter:
                // Emptying the text fires the TextWatcher, which resets the adapter filter so all
                // rows show again.
                filter.setText("");
                break;
        }
    }

    @Override
    public void pingResult(Boolean google, Boolean vos) {
        // Left while the check ran: a finished screen can show no dialog.
        if (isFinishing()) return;
        String message;
        // If both hosts answer, the connection works and the schedule is reported as missing. If
        // only the public host answers, the radio server is blamed. Otherwise the message says
        // there is no internet.
        if(google && vos) {
            message = "Расписание отсутствует!";
        } else if(google) {
            message = "Сервер недоступен";
        } else {
            message = "Нет доступа в интернет";
        }

        AlertDialog.Builder eDialog;
        // The Material alert dialog theme exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            eDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            eDialog = new AlertDialog.Builder(this);
        }
        eDialog.setTitle("Ошибка!")
                .setMessage("Не удалось загрузить расписание!\n" + message)
                .setPositiveButton("Повтор", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry shows the loader again and starts a fresh read for the same mode.
                        reload();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .show();
    }
}
