/*
 * The app's main screen: a drawer menu, a light or inverted theme, a live-schedule tab and a
 * two-level archive tab, all driving a bound player service. Three builder singletons load the
 * data and call back into this activity, which shows or hides the loading overlays and refreshes
 * the adapters built on the builders' item lists. While the activity is resumed, a timer refreshes
 * today's schedule every 30 seconds. Player buttons are enabled and relabelled from the binder's
 * state in syncButtonState, so most click paths need a connected binder. Both the theme flag and
 * the chosen stream id live in the private "VOS" preferences.
 */
package ru.prinolix.vos.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.prinolix.vos.radio.contacts.Contacts;
import ru.prinolix.vos.radio.misc.AccessibilityAssistant;
import ru.prinolix.vos.radio.misc.IMainBroadcastListener;
import ru.prinolix.vos.radio.misc.IPing;
import ru.prinolix.vos.radio.misc.MainBroadcastListener;
import ru.prinolix.vos.radio.misc.PingTread;
import ru.prinolix.vos.radio.prefs.Main2Activity;
import ru.prinolix.vos.radio.prefs.SourceList;
import ru.prinolix.vos.radio.service.PlayerService;
import ru.prinolix.vos.radio.service.PlayerServiceBinder;
import ru.prinolix.vos.radio.service.PlayerServiceStates;

import static ru.prinolix.vos.radio.service.PlayerServiceStates.PLAYER_STATE_PAUSE;
import static ru.prinolix.vos.radio.service.PlayerServiceStates.PLAYER_STATE_PLAY;

/**
 * The activity is itself the callback for the navigation menu, the builders, clicks, the service
 * binding, tab changes, list taps, broadcasts and the network check, so each interface method
 * below runs on this one instance.
 */
public class Main
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
                ITranslationControl,
                View.OnClickListener,
                ServiceConnection,
                TabHost.OnTabChangeListener,
                IArchiveResponce,
                AdapterView.OnItemClickListener,
                IMainBroadcastListener,
                IPing {

    /**
     * Backs the today list; built on translationBuilder.clearedItems() and refreshed in
     * onAfterTranslationControlUpdateEnds.
     */
    private ListItemAdapter translationAdapter;
    /**
     * Level-one archive list adapter; its filter is driven by the editText search box.
     */
    private ArchiveMainAdapter archiveMainAdapter;
    /**
     * Level-two archive list (individual records); its filter is driven by editText2.
     */
    private SecondaryArchiveAdapter archiveSecAdapter;
    /**
     * Set in onServiceConnected and reset to null on disconnect or destroy; button handlers and
     * syncButtonState call it without a null check, so they run only once the binding is up.
     */
    private PlayerServiceBinder service;
    /**
     * Receives the timer's empty message on the main thread, where the list refresh may touch
     * views.
     */
    private Handler handler;
    /**
     * Non-null only between onResume and onPause; the null check in initTimer keeps a second
     * schedule from starting.
     */
    private Timer timer;
    private MainBroadcastListener broadcastListener;
    /**
     * 0 means back leaves the screen; 1 means the record level of the archive is shown and back
     * returns to the main archive list instead.
     */
    private int backButtonState;


    static {
        // Lets AppCompat inflate vector drawables from resources on older platforms; it sits in a
        // static block so it takes effect before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would keep the
        // default theme; "invert" is flipped by the svitch_inverse button.
        if (getPreferencesObject().getBoolean("invert",false)) {
            setTheme(R.style.prinolix_default_inverted);
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The button text names the mode it would switch to, while the content description tells a
        // screen reader which mode is on now.
        if (getPreferencesObject().getBoolean("invert",false) == false) {
            findViewById(R.id.svitch_inverse).setContentDescription("инверсный режим выключен");
            ((Button)findViewById(R.id.svitch_inverse)).setText("Инверсный режим");
        } else {
            findViewById(R.id.svitch_inverse).setContentDescription("инверсный режим включен");
            ((Button)findViewById(R.id.svitch_inverse)).setText("Обычный режим");
        }

        findViewById(R.id.svitch_inverse).setOnClickListener(this);


        Menu navMenu = navigationView.getMenu();

        // The same icons are applied again in onPrepareOptionsMenu.
        navMenu.findItem(R.id.menu_options).setIcon(R.drawable.icon_gear);
        navMenu.findItem(R.id.menu_communicate).setIcon(R.drawable.icon_messaging);
        navMenu.findItem(R.id.menu_rasp_tomorrow).setIcon(R.drawable.ic_time);
        navMenu.findItem(R.id.menu_rasp_today).setIcon(R.drawable.ic_time);


        // tabs
        initTabs();
        // translations list
        initList();

        // init player button
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.cmd_ffwd).setOnClickListener(this);
        findViewById(R.id.cmd_stop).setOnClickListener(this);
        findViewById(R.id.cmd_pause).setOnClickListener(this);
        findViewById(R.id.cmd_rewind).setOnClickListener(this);
        // bind to player service
        Intent i = new Intent(this, PlayerService.class);
        // Started as well as bound, so the service is not tied only to this binding; onDestroy
        // merely unbinds.
        startService(i);
        doBindService();


        initMainArchive();
        initSecondaryArchive();
        // The listener is tied to this activity as both context and callback and is unregistered
        // in onDestroy.
        broadcastListener = MainBroadcastListener.getInstance(this,this);
        backButtonState = 0;


        // A Handler created without a looper attaches to the current thread, here the main thread,
        // so updateListWithTimer runs on the UI thread even though the timer fires on its own
        // thread.
        handler =new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateListWithTimer();
            }
        };
    }

    private void updateListWithTimer(){
        // The controller is set again on each tick so the shared builder reports back to this
        // instance.
        TranslationItemsBuilder.getInstance().setController(this).readTodayByTimer();
    }

    private void initTimer() {

        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };
            // The first run is immediate (delay 0), then one run every 30000 ms, that is every 30
            // seconds.
            timer.scheduleAtFixedRate(task, 0, 30000);
        }

    }


    private void doBindService() {
        // Binds only when there is no binder or its process has died; otherwise the existing
        // binder is used just to refresh the buttons. onResume calls this on every return to the
        // screen.
        if (service == null || service.isBinderAlive() == false) {
            Intent i = new Intent(this, PlayerService.class);
            bindService(i, this, Context.BIND_AUTO_CREATE);
        }  else syncButtonState();

    }

    private void initTabs() {
        TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();
        TabHost.TabSpec tabSpec;
        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setIndicator(createTab("Эфир", tabHost));
        tabSpec.setContent(R.id.tab1);
        tabHost.addTab(tabSpec);
        //tab2
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator(createTab("архив",null));
        tabSpec.setContent(R.id.tab2);
        tabHost.addTab(tabSpec);

        tabHost.setCurrentTabByTag("tag1");
        // The listener is attached after the first tab is selected, so setup does not trigger
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);

        // hide the tab strip
        tabHost.getTabWidget().setStripEnabled(false);

    }


    private View createTab(String name, ViewGroup parent) {
        View tab = getLayoutInflater().inflate(R.layout.tab_layout, null);
        ((TextView) tab.findViewById(android.R.id.title)).setText(name);
        return tab;
    }

    @Override
    public void onTabChanged(String tabId) {

        // Switching to "tag1" reloads today's list, and switching to "tag2" reloads the main
        // archive. Both reset backButtonState, and the button sync follows because the idle play
        // button is disabled on the archive tab.
        if ("tag1" == tabId) {
            TranslationItemsBuilder.getInstance().readToday();
            backButtonState = 0;
        } else
        if ("tag2" == tabId) {
            MainArchiveBuilder.getInstance().setController(this).load();
            backButtonState = 0;
        }
        syncButtonState();
        Log.d("TabsEt", tabId);
    }


    /**
     * While the spinner is up, the list is hidden from accessibility so a screen reader does not
     * walk stale items under the overlay.
     */
    protected void showSpinner() {

        findViewById(R.id.progressLoad).setVisibility(View.VISIBLE);
        disableViewAccessbility(R.id.program_list);

    }

    protected void hideSpinner() {
        findViewById(R.id.progressLoad).setVisibility(View.GONE);
        enableViewAccessbility(R.id.program_list);
    }



    private void initList() {

        TranslationItemsBuilder translationBuilder  = TranslationItemsBuilder.getInstance();
        translationBuilder.setController(this);
        // Clearing comes before the adapter is built on clearedItems(); readToday at the end
        // starts the first load, which ends in onAfterTranslationControlUpdateEnds.
        translationBuilder.clear();

        // Maps the map key "name" to item_text and "timeSpeech" to pronounce_value.
        String[] from = { "name", "timeSpeech" };
        AccessibilityAssistant helper = new AccessibilityAssistant(this);
        translationAdapter = new ListItemAdapter(
                this,
                translationBuilder.clearedItems(),
                R.layout.list_item,
                from,
                new int[] { R.id.item_text, R.id.pronounce_value }
            )
            .setAccessibilityHelper(helper);

        ((ListView) findViewById(R.id.program_list)).setAdapter(translationAdapter);
        // swallow touches on the loading overlay
        findViewById(R.id.progressLoad).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the list under the loading overlay
                // cannot be tapped while it is visible.
                return true;
            }
        });
        translationBuilder.readToday();

    }


    private void initMainArchive() {
        // The adapter is built on the list returned by getItems(), and onAfterLoadArchive only
        // calls notifyDataSetChanged, so the builder fills that list.
        MainArchiveBuilder mainArchiveBuilder = MainArchiveBuilder.getInstance().setController(this).clear();
        int[] to = new int[] { R.id.arc_name };
        String[] from = { "text" };
        archiveMainAdapter = new ArchiveMainAdapter(
                this,
                mainArchiveBuilder.getItems(),
                R.layout.main_arc_element,
                from,
                to
            );
        ((ListView) this.findViewById(R.id.arc_main_list)).setAdapter(archiveMainAdapter);

        ((EditText)this.findViewById(R.id.editText)).setText("");
        ((EditText)this.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; the clear button sets "" and so passes through here
                // too, removing the filter.
                archiveMainAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // imageButton5 clears the main archive search box (see onClick).
        this.findViewById(R.id.imageButton5).setOnClickListener(this);

        // Like progressLoad, the archive loader swallows touches so neither archive list reacts
        // while it is shown.
        this.findViewById(R.id.archive_loader).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((ListView)findViewById(R.id.arc_main_list)).setOnItemClickListener(this);

    }


    private void initSecondaryArchive() {

        // Same pattern as the main archive: cleared builder, adapter on getItems(), a text filter
        // and a clear button (imageButton6).
        SecondaryArchiveBuilder secBuilder = SecondaryArchiveBuilder.getInstance().setController(this).clear();
        int[] to = new int[] { R.id.record_name };
        String[] from = { "name" };


        archiveSecAdapter = new SecondaryArchiveAdapter(
                this,
                secBuilder.getItems(),
                R.layout.sec_arc_element,
                from,
                to
        );

        ((EditText)this.findViewById(R.id.editText2)).setText("");
        ((EditText)this.findViewById(R.id.editText2)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                archiveSecAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((ListView)findViewById(R.id.arc_sec_list)).setAdapter(archiveSecAdapter);
        findViewById(R.id.imageButton6).setOnClickListener(this);
        ((ListView)findViewById(R.id.arc_sec_list)).setOnItemClickListener(this);
    }

    @Override
    public void onBeforeLoadArchive() {
        // The loader covers both archive levels, so both are hidden from accessibility until
        // onAfterLoadArchive runs.
        findViewById(R.id.archive_loader).setVisibility(View.VISIBLE);
        disableViewAccessbility(R.id.arc_level1);
        disableViewAccessbility(R.id.arc_level2);
    }

    @Override
    public void onAfterLoadArchive(IArchiveItemsBuilder builder) {
        findViewById(R.id.archive_loader).setVisibility(View.GONE);
        enableViewAccessbility(R.id.arc_level1);
        enableViewAccessbility(R.id.arc_level2);

        // Level 0 shows the main list and level 1 the record list, and backButtonState follows the
        // level. Any other level leaves the visibility and the back state unchanged.
        if (builder.getArchiveLevel() == 0) {
            findViewById(R.id.arc_level2).setVisibility(View.GONE);
            findViewById(R.id.arc_level1).setVisibility(View.VISIBLE);
            archiveMainAdapter.notifyDataSetChanged();
            backButtonState = 0;
        } else
        if (1 == builder.getArchiveLevel()) {
            findViewById(R.id.arc_level2).setVisibility(View.VISIBLE);
            findViewById(R.id.arc_level1).setVisibility(View.GONE);
            archiveSecAdapter.notifyDataSetChanged();
            backButtonState = 1;
        }
    }


    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press. After that, on the record level, back reloads
        // the main archive; otherwise the default handling finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (1 == backButtonState) {
                MainArchiveBuilder.getInstance().load();
            } else
                super.onBackPressed();
        }
    }



    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each menu item opens its own activity, and RaspActivity gets a "date" extra of "today"
        // or "tomorrow". The drawer closes for any item, and returning true marks the item as
        // handled.
        int id = item.getItemId();
        if (id == R.id.menu_communicate) {
            Intent i = new Intent(this, Contacts.class);
            startActivity(i);
        } else
        if (id == R.id.menu_options) {
            Intent i = new Intent(this, Main2Activity.class);
            startActivity(i);
        }  else
        if (id == R.id.menu_rasp_today) {
            Intent i = new Intent(this, RaspActivity.class);
            i.putExtra("date","today");
            startActivity(i);
        } else
        if (id == R.id.menu_rasp_tomorrow) {
            Intent i = new Intent(this, RaspActivity.class);
            i.putExtra("date","tomorrow");
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Removes the view from focus and, from API 16 (JELLY_BEAN) on, hides it and all its
     * descendants from accessibility services; on older versions only focusability changes. A null
     * view is ignored.
     */
    private void disableViewAccessbility (View v) {
        if (v != null) {
            v.setFocusable(false);
            v.setFocusableInTouchMode(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }


    private void disableViewAccessbility (int id) {
        disableViewAccessbility(findViewById(id));
    }

    /**
     * Restores focusability and hands the accessibility decision back to the system (AUTO).
     */
    private void enableViewAccessbility (View v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    private void enableViewAccessbility (int id) {
        enableViewAccessbility(findViewById(id));
    }



    @Override
    public void onBeforeTranslationControlUpdateStarts() {
        showSpinner();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAfterTranslationControlUpdateEnds(TranslationItemsBuilder data) {
        // The adapter holds the builder's list, so notifying it is enough to show the new items.
        translationAdapter.notifyDataSetChanged();
        TextView onAirView = (TextView) findViewById(R.id.onAirText);

        Map<String, Object> current = data.getCurrent();
        SpannableString text;

        // The span 0 to 14 covers "Сейчас в эфире" (6 + 1 + 1 + 1 + 5 = 14 characters), bolding
        // the label but not the colon or the programme name.
        if (current == null) {
            text = new SpannableString("Сейчас в эфире: Нет данных");
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            onAirView.setContentDescription("Сейчас в эфире: Нет данных");
        } else {
            onAirView.setContentDescription("Сейчас в эфире: " + current.get("name"));
            text = new SpannableString("Сейчас в эфире:  " + current.get("name"));
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        onAirView.setText(text);

        hideSpinner();
    }

    @Override
    public SharedPreferences getPreferencesObject() {
        // Private "VOS" preferences, the same file doPlayDefaultStream reads for "streamSource".
        return getSharedPreferences("VOS", Context.MODE_PRIVATE);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.svitch_inverse: {
                // Stores the negation of the current flag. commit() writes synchronously, so the
                // onCreate that runs after recreate() already reads the new value.
                getPreferencesObject().edit()
                        .putBoolean("invert",
                                (getPreferencesObject().getBoolean("invert", false) == false)
                        ).commit();
                recreate();
                break;
            }

            case R.id.button2: {
                // One button toggles playback: stop when playing, otherwise start the configured
                // stream.
                if (PLAYER_STATE_PLAY == service.getPlayerState()) {
                    service.stop();
                } else doPlayDefaultStream();
                break;
            }
            case R.id.imageButton5:{
                ((EditText)this.findViewById(R.id.editText)).setText("");
                break;
            }
            case R.id.imageButton6:{
                ((EditText)this.findViewById(R.id.editText2)).setText("");
                break;
            }

            case R.id.cmd_rewind: {
                // Seeking applies only to a playing file; with a live stream, or when not playing,
                // the click does nothing.
                if (PLAYER_STATE_PLAY == service.getPlayerState() && ! service.isStreamPlaying()) {
                    service.seekBackward();
                }
                break;
            }
            case R.id.cmd_stop : {
                // stop stream
                service.stop();
                break;
            }
            case R.id.cmd_pause: {
                // A playing file is paused and a paused player is resumed; a live stream or an
                // idle player is left alone.
                if (PLAYER_STATE_PLAY == service.getPlayerState() && ! service.isStreamPlaying()) {
                    // pause file
                    service.pause();
                } else
                if (PLAYER_STATE_PAUSE == service.getPlayerState()) {
                    service.resume();
                }
                break;
            }
            case R.id.cmd_ffwd: {
                if (PLAYER_STATE_PLAY == service.getPlayerState() && ! service.isStreamPlaying()) {
                    service.seekForward();
                }
                break;
            }
        }
        // Every click ends by refreshing the controls from the service state.
        syncButtonState();
    }

    private void doPlayDefaultStream() {
        if (service != null) {
            // Falls back to source id 1 when no "streamSource" has been stored; SourceList turns
            // the id into the URL.
            int id = getSharedPreferences("VOS", Context.MODE_PRIVATE).getInt("streamSource", 1);
            String url = SourceList.getInstance(this).getUrlById(id);
            service.playRadio(url);
        }
    }


    /**
     * Derives every player control from the service state. Play/stop shows "Остановить" while
     * playing, otherwise the play label, and is disabled only on the archive tab when idle. Rewind
     * and fast forward are enabled only for a playing file. Stop is enabled whenever playing.
     * Pause turns into a resume button when paused.
     */
    private void syncButtonState() {

        // Set Play/Stop button state and label
        Button playButton = (Button) findViewById(R.id.button2);

        // Read once, so all buttons are judged against the same state.
        PlayerServiceStates cState = service.getPlayerState();

        if (playButton != null)
        try {

            if (PLAYER_STATE_PLAY == cState) {
                playButton.setContentDescription("Остановить");
                playButton.setText("Остановить");

                eButton(playButton);

            } else {
                playButton.setContentDescription(getString(R.string.start_play_bt_text));
                playButton.setText(getString(R.string.play));

                if ("tag2".equals(((TabHost)findViewById(R.id.tabhost)).getCurrentTabTag())) {
                    dButton(playButton);
                } else {
                    eButton(playButton);
                }

            }

        } catch (Exception ignored) {}

        // Each button has its own try block, so an exception for one leaves the others updated.
        ImageButton rwd = (ImageButton)findViewById(R.id.cmd_rewind);
        try {
            if (PLAYER_STATE_PLAY == cState && ! service.isStreamPlaying()) {
                eButton(rwd);
            } else {
                dButton(rwd);
            }
        } catch (Exception ignored) {

        }
        ImageButton stp = (ImageButton)findViewById(R.id.cmd_stop);
        try {
            if (PLAYER_STATE_PLAY == cState) {
                eButton(stp);
            } else {
                dButton(stp);
            }
        } catch (Exception ignored) {}
        ImageButton pps = (ImageButton)findViewById(R.id.cmd_pause);
        try {
            if (PLAYER_STATE_PAUSE == cState) {
                eButton(pps);
                pps.setImageResource(R.drawable.ic_player_play);
                pps.setContentDescription("Продолжить");
            } else
            if (PLAYER_STATE_PLAY == cState && ! service.isStreamPlaying()) {
                eButton(pps);
                pps.setImageResource(R.drawable.ic_player_pause);
                pps.setContentDescription("Пауза");
            } else {
                dButton(pps);
                pps.setImageResource(R.drawable.ic_player_pause);
                pps.setContentDescription("Пауза");
            }
        } catch (Exception ignored) {}
        ImageButton ffwd = (ImageButton)findViewById(R.id.cmd_ffwd);
        try {
            if (PLAYER_STATE_PLAY == cState && ! service.isStreamPlaying()) {
                eButton(ffwd);
            } else {
                dButton(ffwd);
            }
        } catch (Exception ignored) {}
    }


    /**
     * Enabled look and state; returns the view so the caller can chain further calls.
     */
    private View eButton(View button) {
        button.setBackgroundResource(R.color.button_color_normal);

        button.setEnabled(true);
        return button;
    }

    private View eButton(int id) {
        return eButton(findViewById(id));
    }

    /**
     * Disabled colour and state; a disabled button ignores clicks.
     */
    private View dButton(View button) {
        button.setBackgroundResource(R.color.button_color_disabled);

        button.setEnabled(false);
        return button;
    }

    private View dButton(int id) {
        return dButton(findViewById(id));
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The IBinder from a local service is cast straight to PlayerServiceBinder.
        this.service = (PlayerServiceBinder) service;

        // The global loader covers the screen until the binding exists, so no control can be used
        // with a null binder.
        findViewById(R.id.global_loader).setVisibility(View.GONE);
        findViewById(R.id.main_content).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar2).setVisibility(View.VISIBLE);

        syncButtonState();

        // When a file (not the stream) is playing or paused, the archive tab, index 1, opens,
        // since records are played from there.
        if ((this.service.getPlayerState() == PLAYER_STATE_PLAY || this.service.getPlayerState() == PLAYER_STATE_PAUSE) && (this.service.isStreamPlaying() == false)) {
            ((TabHost) this.findViewById(R.id.tabhost)).setCurrentTab(1);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The reverse of onServiceConnected: the loader comes back and the binder is dropped.
        findViewById(R.id.global_loader).setVisibility(View.VISIBLE);
        findViewById(R.id.main_content).setVisibility(View.GONE);
        findViewById(R.id.toolbar2).setVisibility(View.GONE);

        service = null;
    }


    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // A main-archive tap passes the item's "href" to the record builder; a record tap plays
        // its "url". Any exception, such as a failed cast or load, is shown as a long toast
        // instead of crashing.
        if (l.getId() == R.id.arc_main_list) {
            try {
                Map<String, String> item = (Map) archiveMainAdapter.getItem(position);
                SecondaryArchiveBuilder.getInstance().load(item.get("href"));
            } catch (Exception e) {
                Toast.makeText(Main.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else
        if (l.getId() == R.id.arc_sec_list) {
            try {
                Map<String, String> item = (Map) archiveSecAdapter.getItem(position);
                service.playFile(item.get("url"));
            } catch (Exception e) {
                Toast.makeText(Main.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        syncButtonState();
    }

    @Override
    protected void onDestroy() {
        // The listener was registered on this activity, so it goes with it; the next Main
        // registers its own.
        unregisterReceiver(broadcastListener);
        // unbind service if Activity destroyed
        if (service != null) {
            // Unbinds only if still bound; the service was also started, so it is not stopped by
            // this call.
            unbindService(this);
            service = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // destroy timer
        if (timer != null) {
            // cancel() stops future runs, purge() drops the cancelled task, and the null lets
            // initTimer create a new timer in the next onResume.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding and restarting the timer here pairs with onPause, so refreshes run only while
        // the screen is in front.
        doBindService();
        initTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        // The super result is kept so the default decision on showing the menu stands; items that
        // are not present are skipped.
        boolean r = super.onPrepareOptionsMenu(menu);

        MenuItem menuItem;
        menuItem = menu.findItem(R.id.menu_options);
        if (menuItem != null)
            menuItem.setIcon(R.drawable.icon_gear);
        menuItem = menu.findItem(R.id.menu_communicate);
        if (menuItem != null)
            menuItem.setIcon(R.drawable.icon_messaging);
        menuItem = menu.findItem(R.id.menu_rasp_today);
        if (menuItem != null)
            menuItem.setIcon(R.drawable.ic_time);
        menuItem = menu.findItem(R.id.menu_rasp_tomorrow);
        if (menuItem != null)
            menuItem.setIcon(R.drawable.ic_time);
        return r;
    }


    @Override
    public void onMainBroadCastStop() {
        syncButtonState();
    }

    @Override
    public void onMainBroadcastError(String message) {
        syncButtonState();

        // After a playback error the buttons are synced, then a PingTread is started with this
        // activity as its IPing, and pingResult turns its two flags into a dialog.
        PingTread pingTread = new PingTread();
        pingTread.setInterface(this);
        pingTread.execute();
    }

    @Override
    public void onMainBroadcastSource() {
        // A new source matters only while the stream is playing: it is stopped and restarted with
        // the newly stored source id. A file, or an idle player, is left alone.
        if (PLAYER_STATE_PLAY == service.getPlayerState() && service.isStreamPlaying()) {
            service.stop();
            doPlayDefaultStream();
        }
    }

    @Override
    public void onInverseChanged() {
        // Recreating reapplies the theme, because onCreate reads "invert" again.
        recreate();
    }

    @Override
    public void pingResult(Boolean google, Boolean vos) {
        // Left while the check ran: a finished screen can show no dialog.
        if (isFinishing()) return;

        String message;

        // Both reachable means the stream itself failed; only the broadcast server unreachable
        // means the server is down; google unreachable means no internet connection.
        if (google && vos) {
            message = "Ошибка при загрузке аудиопотока.";
        } else if (vos == false && google == true) {
            message = "Сервер вещания недоступен";
        } else if ( google == false ) {
            message = "Нет соединения с интернетом";
        } else
            message = "Неизвестная ошибка";

        AlertDialog.Builder builder;
        // From Lollipop (API 21) the dialog uses the platform Material alert theme; earlier
        // versions use the activity's theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Ошибка!")
                .setMessage("Ошибка воспроизведения !\n" + message)
                .setPositiveButton("Повтор", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // replay the last source
                        service.replayLast();
                        // Replaying changes the player state, so the controls are refreshed
                        // straight away.
                        syncButtonState();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();

    }
}
