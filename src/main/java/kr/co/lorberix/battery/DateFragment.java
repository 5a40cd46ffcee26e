/*
 * Offers the same date-display editor as a support Fragment: font, date format, colour and dimmed
 * colour are held in fields, read from and written to Settings, shown on two spinners and two
 * buttons, and sent to a device through the application's CommunicationManager. onCreate reports
 * the screen to analytics; onCreateView builds the views, wires every button in code, loads the
 * settings and connects the manager; onResume asks the device for its date setting. A reload
 * broadcast, registered on the host activity, re-reads Settings until onDestroy unregisters it.
 * The colour dialog shares one listener that relies on mSelectedColor being set by the click
 * handler that opened it.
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
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class DateFragment extends Fragment {
	
	private static final String TAG = "DateFragment";

    /**
     * Values for mSelectedColor; onOk uses them to route a picked colour to mColor or mColorDimm.
     */
    private static final int SELECT_COLOR = 0;
    private static final int SELECT_COLOR_DIMM = 1;

    private MainApplication mApplication;
    private CommunicationManager mCommunicationManager;

    private Settings mSettings;

    private Spinner spinner_font;
    private Spinner spinner_date;

    private Button color;
    private Button color_dimm;
    private Button feeling_lucky;
    private Button apply;

    /**
     * Starting values only; loadSettings in onCreateView replaces all four before the user can
     * act.
     */
    private int mDateFontType = 9;
    private int mDateFormat = 0;
    private int mColor = Color.WHITE;
    private int mColorDimm = Color.WHITE;
    private int mSelectedColor = SELECT_COLOR;

    /**
     * Shared by the sticky read and the registration in onCreateView, so both match only the
     * reload action.
     */
    private final static IntentFilter intentFilter;

    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment; it only logs.
     */
    public DateFragment() {
        Log.d(TAG, "DateFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // attachToRoot is false because the container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_date, container, false);

        // getActivity is usable here because onCreateView runs after the fragment is attached.
        mApplication = (MainApplication)getActivity().getApplication();
        mCommunicationManager = mApplication.getCommunicationManager();

        // A new Settings per created view; the fields are copied to and from it rather than bound
        // to it.
        mSettings = new Settings(getActivity());

        // to get the sticky broadcast Intent.
        reloadReceiver.onReceive(getActivity(), getActivity().registerReceiver(null, intentFilter));
        // The line above calls registerReceiver with a null receiver only to fetch the last sticky
        // reload intent and passes it to onReceive. Since onReceive ignores the intent,
        // loadSettings runs even when none exists, but no views are found yet, so updateLayout
        // logs that spinner_font is null and returns. The real receiver is registered on the
        // activity, not the fragment, so later reloads reach this fragment through the activity's
        // context.
        getActivity().registerReceiver(reloadReceiver, intentFilter);

        // Views are looked up in the inflated root because the fragment has no findViewById of its
        // own.
        spinner_font = (Spinner)rootView.findViewById(R.id.spinner_font);
        spinner_date = (Spinner)rootView.findViewById(R.id.spinner_date);


        /*
         * Create an ArrayAdapter using the string array and a default spinner
		         * layout
		         */
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.fonts, android.R.layout.simple_spinner_item);

        /*
         * Specify the layout to use when the list of choices appears
		         */
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //set the adapter to the previously created one.
        spinner_font.setAdapter(adapter);
        spinner_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                String[] items = getResources().getStringArray(R.array.fonts);
                // The position is stored unchanged as an index into R.array.fonts; updateLayout
                // hands it back to setSelection.
                mDateFontType = pos;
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

        /*
         * Create an ArrayAdapter using the string array and a default spinner
		         * layout
		         */
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.date_format, android.R.layout.simple_spinner_item);

        /*
         * Specify the layout to use when the list of choices appears
		         */
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //set the adapter to the previously created one.
        spinner_date.setAdapter(adapter2);
        spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                String[] items = getResources().getStringArray(R.array.date_format);
                // Same index scheme as the font spinner, against R.array.date_format.
                mDateFormat = pos;
                Log.d(TAG, "onItemSelected item=" + items[pos]);

                Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("onItemSelected")
                        .setLabel("Date Format: " + items[pos])
                        .build());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Each button is wired in code to the public handler of the same purpose below, so
        // handlers and buttons stay one to one.
        color = (Button)rootView.findViewById(R.id.color);
        color.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onColorClick(v);
            }
        });

        color_dimm = (Button)rootView.findViewById(R.id.color_dimm);
        color_dimm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onColorDimmClick(v);
            }
        });

        feeling_lucky = (Button)rootView.findViewById(R.id.feeling_lucky);
        feeling_lucky.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onIamFeelingLuckClick(v);
            }
        });

        apply = (Button)rootView.findViewById(R.id.apply);
        apply.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onApplyClick(v);
            }
        });

        // Runs only after every widget is assigned, so updateLayout passes all its null guards and
        // fills spinners and button colours.
        loadSettings();

        // Connects once per created view; onResume then sends the request for the device's date
        // setting.
        mCommunicationManager.connect();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // onCreate runs before onCreateView, so the screen view is reported once per fragment
        // instance rather than once per created view.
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
        // The fragment reports its host activity's start and stop, not itself.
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

        // Runs on every resume, after onCreateView has connected the manager.
        mCommunicationManager.sendReqestDateSettingToDevice();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The receiver was registered on the activity, so it must be unregistered there too.
        getActivity().unregisterReceiver(reloadReceiver);
        super.onDestroy();

    }

    public void onColorClick(View view) {
        Log.d(TAG, "onColorClick");

        // Set before the dialog is shown, because the shared listener's onOk reads it to decide
        // which colour the pick replaces.
        mSelectedColor = SELECT_COLOR;
        // The dialog opens on the current colour; onCancel is empty, so cancelling keeps it.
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

        mSelectedColor = SELECT_COLOR_DIMM;
        new AmbilWarnaDialog(getActivity(), mColorDimm, listener).show();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorDimmClick")
                .setLabel("Dimm Color")
                .build());
    }

    public void onIamFeelingLuckClick(View view) {
        Log.d(TAG, "onIamFeelingLuckClick");

        Random rand = new Random();
        // Random positions 0..11 and 0..4; updateLayout passes them to setSelection, so the arrays
        // must hold at least 12 and 5 items.
        mDateFontType = rand.nextInt(12);
        mDateFormat = rand.nextInt(5);

        // nextInt(255) gives 0..254 per channel and Color.rgb adds full alpha; r=255 is never
        // drawn, so pure white cannot come out, while r=g=b=0 gives 0xFF000000.
        int r = rand.nextInt(255);
        int g = rand.nextInt(255);
        int b = rand.nextInt(255);

        mColor = Color.rgb(r, g, b);

        r = rand.nextInt(255);
        g = rand.nextInt(255);
        b = rand.nextInt(255);

        mColorDimm = Color.rgb(r, g, b);

        // Saving before sending stores the random values and also refreshes the widgets to show
        // them.
        saveSettings();

        mCommunicationManager.sendApplyDateSettingToDevice();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onIamFeelingLuckClick")
                .setLabel("I'm Feeling Lucky")
                .build());
    }

    public void onApplyClick(View view) {
        Log.d(TAG, "onApplyClick");

        // Saves the fields as the spinners and colour dialogs last set them, then asks the manager
        // to send the date setting.
        saveSettings();
        mCommunicationManager.sendApplyDateSettingToDevice();

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onApplyClick")
                .setLabel("Apply")
                .build());
    }

    // Implementation of AmbilWarnaDialog.OnAmbilWarnaListener interface.
    AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

        // Shadows the fragment's TAG, so these logs and analytics events carry the category
        // OnAmbilWarnaListener.
        private static final String TAG = "OnAmbilWarnaListener";

        // Override on dialog's OK button clicked.
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Log.d(TAG, "onOk color=" + color);

            Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

            // The ARGB int is widened to long for setValue, so opaque colours are reported as
            // negative numbers; white is sent as -1.
            switch (mSelectedColor) {
                case SELECT_COLOR:
                    mColor = color;
                    // The colour is only staged on mSettings; it reaches saveDateSettings when
                    // saveSettings next runs.
                    mSettings.setDateColor(mColor);
                    // Add a hit to tracker when the user selects a new color.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("onOk")
                            .setLabel("Date Color")
                            .setValue(mColor)
                            .build());
                    break;
                case SELECT_COLOR_DIMM:
                    mColorDimm = color;
                    mSettings.setDateColorDimm(mColorDimm);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("onOk")
                            .setLabel("Date Dimm Color")
                            .setValue(mColorDimm)
                            .build());
                    break;
            }
            // Shows the new colour on the button text immediately.
            updateLayout();
        }

        // Override on dialog's Cancel button clicked.
        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }
    };

    /**
     * The guards run in order and each returns early, so one null widget skips every later widget
     * and updateLayoutEx; this happens on the sticky reload before the views are found.
     */
    public void updateLayout() {
        Log.d(TAG, "updateLayout");

        if (spinner_font == null) {
            Log.e(TAG, "spinner_font is null");
            return;
        }
        spinner_font.setSelection(mDateFontType);

        if (spinner_date == null) {
            Log.e(TAG, "spinner_date is null");
            return;
        }
        spinner_date.setSelection(mDateFormat);

        if (color == null) {
            Log.e(TAG, "color is null");
            return;
        }
        color.setTextColor(mColor);

        if (color_dimm == null) {
            Log.e(TAG, "color_dimm is null");
            return;
        }
        color_dimm.setTextColor(mColorDimm);

        // Reached only when all four widgets are non-null.
        updateLayoutEx();
    }

    /**
     * Runs after the shared widgets are updated and currently only logs.
     */
    public void updateLayoutEx() {
        Log.d(TAG, "updateLayoutEx");
    }

    /**
     * Copies all four fields into mSettings before a single saveDateSettings call, then refreshes
     * the widgets.
     */
    public void saveSettings() {
        Log.d(TAG, "saveSettings");

        mSettings.setDateFontType(mDateFontType);
        mSettings.setDateFormat(mDateFormat);
        mSettings.setDateColor(mColor);
        mSettings.setDateColorDimm(mColorDimm);
        mSettings.saveDateSettings();
        updateLayout();
    }

    /**
     * Reverse of saveSettings: Settings into the fields, then the fields onto the widgets.
     */
    public void loadSettings() {
        Log.d(TAG, "loadSettings");

        mSettings.loadDateSettings();
        mDateFontType = mSettings.getDateFontType();
        mDateFormat = mSettings.getDateFormat();
        mColor = mSettings.getDateColor();
        mColorDimm = mSettings.getDateColorDimm();
        updateLayout();
    }

    /**
     * Reloads the settings when a reload broadcast is received.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        // The intent is not inspected, so any reload broadcast, or the null from the sticky read,
        // triggers a full reload.
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");
            loadSettings();
        }
    };
}
