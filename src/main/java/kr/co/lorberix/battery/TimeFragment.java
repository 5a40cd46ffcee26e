/*
 * Edits the watch's time look: font index, format index, seconds flag, and normal and dimmed
 * colours. The choices are held in fields, shown on the widgets, and on Apply or the lucky button
 * written through Settings and sent to the device by CommunicationManager. loadSettings reads the
 * stored values back when the view is created and on every reload broadcast, so any unsaved edits
 * are replaced. Every user action also sends an analytics event. The reload receiver is registered
 * on the host activity in onCreateView and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package kr.co.lorberix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Fragment form of TimeActivity on the same layout. Here the checkbox and the buttons are wired in
 * code rather than through layout onClick attributes.
 */
public class TimeFragment extends Fragment {

    /**
     * Also serves as the analytics event category and the screen name, so renaming it changes the
     * reported data.
     */
    private static final String TAG = "TimeFragment";

    /**
     * Set by the click handler just before the color dialog opens, so the shared listener knows
     * which field to overwrite.
     */
    private static final int SELECT_COLOR = 0;
    private static final int SELECT_COLOR_DIMM = 1;

    /**
     * Both are set in onCreateView and are null before it runs. onResume and the Apply and lucky
     * handlers call mCommunicationManager without a check.
     */
    private MainApplication mApplication;
    private CommunicationManager mCommunicationManager;

    /**
     * A new Settings is made for each created view. Its setters change values in memory, and
     * saveTimeSettings in saveSettings writes them to storage.
     */
    private Settings mSettings;

    /**
     * The widgets stay null until onCreateView binds them, which is why updateLayout checks each
     * one.
     */
    private Spinner spinner_font;
    private Spinner spinner_time;
    private CheckBox display_seconds;

    private Button color;
    private Button color_dimm;
    private Button feeling_lucky;
    private Button apply;

    /**
     * Used only until loadSettings replaces it.
     */
    private int mTimeFontType = 9;
    private int mTimeFormat = 0;
    private int mColor = Color.WHITE;
    private int mColorDimm = Color.WHITE;
    private boolean mDisplaySeconds = false;
    /**
     * Names the field that the next dialog OK writes. It keeps the last choice after the dialog
     * closes.
     */
    private int mSelectedColor = SELECT_COLOR;

    /**
     * Used both to fetch the sticky reload broadcast and to register reloadReceiver.
     */
    private final static IntentFilter intentFilter;

    static {
        // Built once for the class and shared by every instance. It matches only the reload
        // action.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
    }

    /**
     * Fragment needs a public no-argument constructor so the system can recreate it.
     */
    public TimeFragment() {
        Log.d(TAG, "TimeFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Inflates with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.activity_time, container, false);

        // The host's application must be a MainApplication, or this cast throws.
        mApplication = (MainApplication) getActivity().getApplication();
        mCommunicationManager = mApplication.getCommunicationManager();

        mSettings = new Settings(getActivity());

        // to get the sticky broadcast Intent. The widgets are still null here, so updateLayout
        // stops at its first check; loadSettings runs again once they are bound.
        reloadReceiver.onReceive(getActivity(), getActivity().registerReceiver(null, intentFilter));
        // Registered on the host activity, so onDestroy must unregister through the same activity.
        getActivity().registerReceiver(reloadReceiver, intentFilter);

        spinner_font = (Spinner) rootView.findViewById(R.id.spinner_font);
        spinner_time = (Spinner) rootView.findViewById(R.id.spinner_time);

        // The entries come from R.array.fonts, so the spinner position is the font index that gets
        // stored.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.fonts, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_font.setAdapter(adapter);
        // Only records the position in mTimeFontType; nothing is stored or sent until Apply or the
        // lucky button.
        spinner_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // Reads the array again on each selection to label the log line and the event with
                // the item's text. pos indexes the same array the adapter was built from.
                String[] items = getResources().getStringArray(R.array.fonts);
                mTimeFontType = pos;
                Log.d(TAG, "onItemSelected item=" + items[pos]);

                Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("onItemSelected")
                        .setLabel("Typeface: " + items[pos])
                        .build());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.time_format, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_time.setAdapter(adapter2);
        // Follows the same pattern as the font spinner: it records only mTimeFormat and reports
        // the chosen label.
        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                String[] items = getResources().getStringArray(R.array.time_format);
                mTimeFormat = pos;
                Log.d(TAG, "onItemSelected item=" + items[pos]);

                Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("onItemSelected")
                        .setLabel("Time Format: " + items[pos])
                        .build());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Click handlers are attached here because this fragment has no activity methods for the
        // layout to call. They forward to the same methods TimeActivity exposes.
        display_seconds = (CheckBox) rootView.findViewById(R.id.display_seconds);
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // in updateLayout does not reach onDisplaySecondsClick and sends no event.
        display_seconds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDisplaySecondsClick(v);
            }
        });

        color = (Button) rootView.findViewById(R.id.color);
        // Each button forwards to a public method, so the behaviour lives in one place whichever
        // way it is invoked.
        color.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onColorClick(v);
            }
        });

        color_dimm = (Button) rootView.findViewById(R.id.color_dimm);
        color_dimm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onColorDimmClick(v);
            }
        });

        feeling_lucky = (Button) rootView.findViewById(R.id.feeling_lucky);
        feeling_lucky.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onIamFeelingLuckClick(v);
            }
        });

        apply = (Button) rootView.findViewById(R.id.apply);
        apply.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onApplyClick(v);
            }
        });

        // Runs after every widget is bound, so updateLayout applies every value.
        loadSettings();

        // Connects once per created view.
        mCommunicationManager.connect();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // The fragment is attached before onCreate, so getActivity is usable here.
        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(TAG);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Reports the host activity, not the fragment, to the analytics start and stop tracking.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Requests the device's time setting on every resume.
        mCommunicationManager.sendReqestTimeSettingToDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Must use the same activity that registered the receiver in onCreateView.
        getActivity().unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    public void onDisplaySecondsClick(View view) {
        Log.d(TAG, "onDisplaySecondsClick");
        // The checkbox has already toggled when the click arrives. The state stays in this field
        // until apply or the lucky button saves it.
        mDisplaySeconds = display_seconds.isChecked();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onDisplaySecondsClick")
                .setLabel("Display Seconds: " + mDisplaySeconds)
                .build());
    }

    /**
     * Sets mSelectedColor before showing the dialog so onOk writes the right field. The dialog
     * starts at the current color.
     */
    public void onColorClick(View view) {
        Log.d(TAG, "onColorClick");

        mSelectedColor = SELECT_COLOR;
        new AmbilWarnaDialog(getActivity(), mColor, listener).show();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorClick")
                .setLabel("Color")
                .build());
    }

    public void onColorDimmClick(View view) {
        Log.d(TAG, "onColorDimmClick");

        // Follows the same flow as onColorClick, but targets the dimmed field and opens at the
        // current dimmed colour.
        mSelectedColor = SELECT_COLOR_DIMM;
        new AmbilWarnaDialog(getActivity(), mColorDimm, listener).show();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorDimmClick")
                .setLabel("Dimm Color")
                .build());
    }

    /**
     * Randomizes font, format and both colors, then saves and sends immediately. mDisplaySeconds
     * keeps its current value. nextInt(12) gives 0..11 and nextInt(2) gives 0..1, the entry counts
     * of R.array.fonts and R.array.time_format.
     */
    public void onIamFeelingLuckClick(View view) {
        Log.d(TAG, "onIamFeelingLuckClick");

        // Creates a new Random on each click and draws once each for the font, the format and six
        // colour channels.
        Random rand = new Random();
        mTimeFontType = rand.nextInt(12);
        mTimeFormat = rand.nextInt(2);

        int r = rand.nextInt(255);
        int g = rand.nextInt(255);
        int b = rand.nextInt(255);

        // Color.rgb always sets full alpha, so both random colours are opaque.
        mColor = Color.rgb(r, g, b);

        r = rand.nextInt(255);
        g = rand.nextInt(255);
        b = rand.nextInt(255);

        mColorDimm = Color.rgb(r, g, b);

        // saveSettings also runs updateLayout, so the widgets show the random picks straight away.
        saveSettings();

        // Sends only after the save, in the same order onApplyClick uses.
        mCommunicationManager.sendApplyTimeSettingToDevice();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onIamFeelingLuckClick")
                .setLabel("I'm Feeling Lucky")
                .build());
    }

    /**
     * Saves first, then sends.
     */
    public void onApplyClick(View view) {
        Log.d(TAG, "onApplyClick");

        saveSettings();
        mCommunicationManager.sendApplyTimeSettingToDevice();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onApplyClick")
                .setLabel("Apply")
                .build());
    }

    // Implementation of AmbilWarnaDialog.OnAmbilWarnaListener interface.
    AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

        // Shadows the fragment's TAG, so the log lines and events in onOk use this category
        // instead.
        private static final String TAG = "OnAmbilWarnaListener";

        // Override on dialog's OK button clicked.
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Log.d(TAG, "onOk color=" + color);

            Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

            // The color goes to Settings without saveTimeSettings; that happens only in
            // saveSettings.
            switch (mSelectedColor) {
                case SELECT_COLOR:
                    mColor = color;
                    mSettings.setTimeColor(mColor);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("onOk")
                            .setLabel("Time Color")
                            .setValue(mColor)
                            .build());
                    break;
                case SELECT_COLOR_DIMM:
                    mColorDimm = color;
                    mSettings.setTimeColorDimm(mColorDimm);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("onOk")
                            .setLabel("Time Dimm Color")
                            .setValue(mColorDimm)
                            .build());
                    break;
            }
            // Recolours the button text so the new pick is visible at once, even though it has not
            // yet been saved.
            updateLayout();
        }

        // Override on dialog's Cancel button clicked.
        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }
    };

    /**
     * Each null check returns early, skipping all later widgets and updateLayoutEx.
     */
    public void updateLayout() {
        Log.d(TAG, "updateLayout");

        if (spinner_font == null) {
            Log.e(TAG, "spinner_font is null");
            return;
        }
        // The position comes straight from the field, so a font index read from storage must lie
        // within R.array.fonts.
        spinner_font.setSelection(mTimeFontType);

        if (spinner_time == null) {
            Log.e(TAG, "spinner_time is null");
            return;
        }
        spinner_time.setSelection(mTimeFormat);

        if (display_seconds == null) {
            Log.e(TAG, "display_seconds is null");
            return;
        }
        display_seconds.setChecked(mDisplaySeconds);

        if (color == null) {
            Log.e(TAG, "color is null");
            return;
        }
        // The buttons' text colours are the only preview this screen gives of the chosen colours.
        color.setTextColor(mColor);

        if (color_dimm == null) {
            Log.e(TAG, "color_dimm is null");
            return;
        }
        color_dimm.setTextColor(mColorDimm);

        // Reached only when every widget exists.
        updateLayoutEx();
    }

    public void updateLayoutEx() {
        Log.d(TAG, "updateLayoutEx");
    }

    /**
     * Copies all five fields into Settings before the single saveTimeSettings write, then
     * refreshes the widgets from the same fields.
     */
    public void saveSettings() {
        Log.d(TAG, "saveSettings");

        mSettings.setTimeFontType(mTimeFontType);
        mSettings.setTimeFormat(mTimeFormat);
        mSettings.setDisplaySeconds(mDisplaySeconds);
        mSettings.setTimeColor(mColor);
        mSettings.setTimeColorDimm(mColorDimm);
        // One write after all the setters, so the stored time settings change together.
        mSettings.saveTimeSettings();
        updateLayout();
    }

    /**
     * Replaces every field, discarding unsaved selections.
     */
    public void loadSettings() {
        Log.d(TAG, "loadSettings");

        // Loads the stored time settings into mSettings before the getters read them, so values
        // set in memory by onOk are replaced by what was saved.
        mSettings.loadTimeSettings();
        mTimeFontType = mSettings.getTimeFontType();
        mTimeFormat = mSettings.getTimeFormat();
        mDisplaySeconds = mSettings.isDisplaySeconds();
        mColor = mSettings.getTimeColor();
        mColorDimm = mSettings.getTimeColorDimm();
        // Pushes the fresh values to whichever widgets already exist; before binding, this stops
        // at the first null check.
        updateLayout();
    }

    /**
     * Reloads the settings when a reload broadcast is received.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        // The intent is ignored and is null when no sticky broadcast exists.
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");
            loadSettings();
        }
    };
}
