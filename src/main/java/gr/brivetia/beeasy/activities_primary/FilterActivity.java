/*
 * Lets the user pick phone-call filters (a date range, a user, a call type, a call state and an
 * appointment state) and hands them back to MainPhonecallsFragment through that class's static
 * fields. onCreate builds the toolbar and puts a fixed first entry in each spinner list. It then
 * binds the views, wires the listeners and fills the spinners from the CallsMeta JSON in the
 * launching intent, restoring whatever filters the fragment currently holds. The listeners keep
 * the private filter strings in step with the widgets, and the two date pickers bound each other
 * through the min and max fields. Search copies the strings into the fragment, raises its
 * cameFromFilterActivity flag and closes the activity.
 */
package gr.brivetia.beeasy.activities_primary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_events.DatePickerFragment;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.CallsMeta.CallTypes;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.CallsMeta.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class FilterActivity extends AppCompatActivity implements DatePickerFragment.OnFragmentInteractionListener {

    private EditText filterDateFromEditText;
    private EditText filterDateToEditText;
    private Button filterSearchButton;
    private Button filterClearButton;
    private Spinner filterContactSelectionSpinner;
    private Spinner filterTypeSelectionSpinner;
    private Spinner filterAppointmentSelectionSpinner;
    private Spinner filterStateSelectionSpinner;
    private Toolbar filterToolbar;
    /**
     * Which date field opened the picker: 0 for From, 1 for To. It is set just before the dialog
     * is shown, so that onFragmentInteraction knows which field and bounds the chosen date belongs
     * to.
     */
    private int dateTimeDialogOrigin = 0;
    /**
     * Last chosen From date, passed as the lower bound to the To picker; all zero while no From
     * date is set.
     */
    private int minYear = 0, minMonth = 0, minDay = 0;
    /**
     * Last chosen To date, passed as the upper bound to the From picker; these start values are
     * put back when the To date is cleared.
     */
    private int maxYear = 3000, maxMonth = 13, maxDay = 32;
    /**
     * Spinner rows. Index 0 of each holds a fixed no-filter entry, so a spinner position p above 0
     * maps to item p - 1 of the matching CallsMeta list.
     */
    private ArrayList<String> contactSpinnerLines            = new ArrayList<>();
    private ArrayList<String> typeSpinnerLines               = new ArrayList<>();
    private ArrayList<String> appointmentSpinnerLines        = new ArrayList<>();
    private ArrayList<String> stateSpinnerLines              = new ArrayList<>();
    /**
     * Parsed from the intent in populateSpinners. The type and user listeners read it, so it must
     * be set before any non-zero position can be selected.
     */
    private CallsMeta         callsMeta;

    /**
     * Filter values handed to MainPhonecallsFragment; an empty string means that filter is not
     * applied.
     */
    private String dateFrom = ""; // Format: dd-MM-yyyy
    private String dateTo = "";
    private String callType = "";
    private String callStatus = "";
    private String hasEvents = "";
    private String clientId = "";
    private CallsList callsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterToolbar   =   findViewById(R.id.filterToolbar);
        filterToolbar.setNavigationIcon(R.drawable.ic_back);
        filterToolbar.setTitle(getString(R.string.filters));
        setSupportActionBar(filterToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        filterToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The placeholder rows are added before populateSpinners appends the real entries, which
        // keeps them at index 0.
        contactSpinnerLines.add                 ("\u0395\u03c0\u03ad\u03bb\u03b5\u03be\u03b5 \u03c7\u03c1\u03ae\u03c3\u03c4\u03b7");
        typeSpinnerLines.add                    ("\u0395\u03c0\u03ad\u03bb\u03b5\u03be\u03b5 \u03c4\u03cd\u03c0\u03bf");
        appointmentSpinnerLines.add             ("\u03a1\u03b1\u03bd\u03c4\u03b5\u03b2\u03bf\u03cd");
        stateSpinnerLines.add                   ("\u039a\u03b1\u03c4\u03ac\u03c3\u03c4\u03b1\u03c3\u03b7");
        // Order matters: views must be bound before listeners are set on them. Listeners must also
        // exist before populateSpinners sets adapters and restores selections, because restored
        // spinner selections reach the filter strings only through those listeners.
        attachToXml         ();
        setListeners        ();
        populateSpinners    ();
        // Dates will now be chosen by date selection dialogs
        filterDateFromEditText.setKeyListener   (null);
        filterDateToEditText.setKeyListener     (null);
    }

    private void attachToXml() {
        filterDateFromEditText                  =   findViewById(R.id.filterDateFromEditText);
        filterDateToEditText                    =   findViewById(R.id.filterDateToEditText);
        filterSearchButton                      =   findViewById(R.id.filterSearchButton);
        filterClearButton                       =   findViewById(R.id.filterClearButton);
        filterContactSelectionSpinner           =   findViewById(R.id.filterContactSelectionSpinner);
        filterTypeSelectionSpinner              =   findViewById(R.id.filterTypeSelectionSpinner);
        filterAppointmentSelectionSpinner       =   findViewById(R.id.filterAppointmentSelectionSpinner);
        filterStateSelectionSpinner             =   findViewById(R.id.filterStateSelectionSpinner);
    }

    private void setListeners() {

        // Both a focus and a click listener open the picker. The tap that first gives the field
        // focus is reported as a focus change, while later taps on the already focused field
        // arrive as clicks.
        filterDateFromEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dateTimeDialogOrigin = 0;
                    spawnDateSelectionDialog();
                }
            }
        });

        filterDateToEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    dateTimeDialogOrigin = 1;
                    spawnDateSelectionDialog();
                }
            }
        });

        filterDateFromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 0;
                spawnDateSelectionDialog();
            }
        } );

        // Long press empties the shown date, the stored one and the limit it set on the other
        // picker. Returning true consumes the press, so the click listener does not also open the
        // picker.
        filterDateFromEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((EditText) v).setText( "");
                dateFrom = "";
                minYear = 0; minMonth = 0; minDay = 0;
                return true;
            }
        });

        filterDateToEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 1;
                spawnDateSelectionDialog();
            }
        } );

        // Clearing the To date restores the start upper bound, so the From picker again receives
        // its initial bounds.
        filterDateToEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((EditText) v).setText("");
                dateTo = "";
                maxYear = 3000; maxMonth = 13; maxDay = 32;
                return true;
            }
        });

        // Publishes the current filter strings through static fields of MainPhonecallsFragment and
        // sets cameFromFilterActivity to true. Nothing is passed back through an activity result
        // or intent.
        filterSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainPhonecallsFragment.from                 = dateFrom;
                MainPhonecallsFragment.to                   = dateTo;
                MainPhonecallsFragment.calltypeid           = callType;
                MainPhonecallsFragment.callstatus           = callStatus;
                MainPhonecallsFragment.hasevents            = hasEvents;
                MainPhonecallsFragment.clientid             = clientId;
                MainPhonecallsFragment.cameFromFilterActivity  = true;
                finish();
            }
        });

        filterClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting each spinner to position 0 also lets its listener empty the matching
                // string. The strings are emptied directly as well, because performClick below
                // runs at once and the selection callbacks may not have arrived yet. Reusing the
                // search handler then publishes the empty filters and closes the activity.
                filterContactSelectionSpinner.setSelection(0);
                filterAppointmentSelectionSpinner.setSelection(0);
                filterStateSelectionSpinner.setSelection(0);
                filterTypeSelectionSpinner.setSelection(0);
                filterDateFromEditText.setText("");
                filterDateToEditText.setText("");
                dateFrom = "";
                dateTo   = "";
                callType = "";
                callStatus = "";
                hasEvents = "";
                clientId = "";
                filterSearchButton.performClick();
            }
        });

        filterTypeSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. Otherwise the id comes from the call type one
                // place earlier in the list; e.g. position 3 reads getCallTypes().get(2).
                if (position == 0) {
                    callType = "";
                } else if (position > 0) {
                    callType = callsMeta.getCallTypes().get(position-1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterStateSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 stores status "0" and position 2 stores "1". The appointment spinner
                // below uses the same scheme, and populateSpinners maps stored values back with
                // the inverse rule.
                if (position == 0) {
                    callStatus = "";
                } else if (position == 1) {
                    callStatus = "0";
                } else if (position == 2) {
                    callStatus = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterAppointmentSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    hasEvents = "";
                } else if (position == 1) {
                    hasEvents = "0";
                } else if (position == 2) {
                    hasEvents = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterContactSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with call types, position p above 0 selects user p - 1 and stores that user's
                // id as clientId.
                if (position == 0) {
                    clientId = "";
                } else if (position > 0) {
                    clientId = callsMeta.getUsers().get(position -1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The From picker gets the To date as its bound and the To picker gets the From date, so each
     * side is limited by the other's current choice. The caller must set dateTimeDialogOrigin
     * before calling this.
     */
    private void spawnDateSelectionDialog() {
        DialogFragment dialogFragment = null;

        if (dateTimeDialogOrigin == 0) {
            dialogFragment = DatePickerFragment.newInstanceFrom(maxYear, maxMonth, maxDay);
            dialogFragment.show(this.getSupportFragmentManager(), "datePicker");
        } else
        if (dateTimeDialogOrigin == 1) {
            dialogFragment = DatePickerFragment.newInstanceTo(minYear, minMonth, minDay);
            dialogFragment.show(this.getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onFragmentInteraction(int year, int month, int dayOfMonth) {

        // Builds dd-MM-yyyy, with day and month zero-padded to two digits and the year as given;
        // e.g. day 5 and month 3 give "05-03-" followed by the year. Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale, and the month is used exactly as the fragment
        // passes it.
        String dateChosen = String.format(Locale.ENGLISH, "%02d", dayOfMonth) +
                                    "-" + String.format(Locale.ENGLISH, "%02d", month) +
                                    "-" + Integer.toString(year);
        if ( dateTimeDialogOrigin == 0 ) {
            minYear = year; minMonth = month; minDay = dayOfMonth;
            filterDateFromEditText.setText(dateChosen);
            dateFrom = dateChosen;
        } else if ( dateTimeDialogOrigin == 1 ) {
            maxYear = year; maxMonth = month; maxDay = dayOfMonth;
            filterDateToEditText.setText(dateChosen);
            dateTo = dateChosen;
        }
    }

    private void populateSpinners() {
        // Only the phone-call origin fills the spinners. For any other origin they are left
        // without adapters and no filter is restored.
        if (Utils.CURRENT_FILTER_ORIGIN == Utils.FILTER_ORIGIN_PHONECALLS) {
            // Gson returns null when the extra is missing. That case is caught below, and the
            // screen closes with a toast before getUsers() is reached.
            callsMeta = new Gson().fromJson(getIntent().getStringExtra("calls_meta"),CallsMeta.class);
            callsList = new Gson().fromJson(getIntent().getStringExtra("calls_list"),CallsList.class);
            if (callsMeta == null) {

                Toast.makeText(this, "Connectivity error. Aborting.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            for (int i = 0; i < callsMeta.getUsers().size(); i++) {
                contactSpinnerLines.add(callsMeta.getUsers().get(i).getTitle());
            }
            for (int i=0;i < callsMeta.getCallTypes().size(); i++) {
                typeSpinnerLines.add(callsMeta.getCallTypes().get(i).getTitle());
            }
            // These rows are fixed, and their order defines positions 1 and 2, which the listeners
            // translate to "0" and "1".
            appointmentSpinnerLines.add("\u03a7\u03c9\u03c1\u03af\u03c2 \u03c1\u03b1\u03bd\u03c4\u03b5\u03b2\u03bf\u03cd");
            appointmentSpinnerLines.add("\u039c\u03b5 \u03c1\u03b1\u03bd\u03c4\u03b5\u03b2\u03bf\u03cd");
            stateSpinnerLines.add("\u0395\u03ba\u03ba\u03c1\u03b5\u03bc\u03b5\u03af\u03c2");
            stateSpinnerLines.add("\u0391\u03c0\u03b1\u03bd\u03c4\u03b7\u03bc\u03ad\u03bd\u03b5\u03c2");

            filterContactSelectionSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, contactSpinnerLines));
            filterTypeSelectionSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, typeSpinnerLines));
            filterAppointmentSelectionSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, appointmentSpinnerLines));
            filterStateSelectionSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, stateSpinnerLines));

            // Apply existing filters
            // DATE FROM
            if (!MainPhonecallsFragment.from.isEmpty()) {
                filterDateFromEditText.setText(MainPhonecallsFragment.from);
                dateFrom = MainPhonecallsFragment.from;
            }

            // DATE TO
            if (!MainPhonecallsFragment.to.isEmpty()) {
                filterDateToEditText.setText(MainPhonecallsFragment.to);
                dateTo = MainPhonecallsFragment.to;
            }

            // CALL TYPE
            if (!MainPhonecallsFragment.calltypeid.isEmpty()) {
                // The stored type id is looked up among the current call types and selected at i +
                // 1 to skip the placeholder. If no type matches, the spinner stays on the
                // placeholder and callType stays empty.
                for (int i = 0; i < callsMeta.getCallTypes().size(); i++) {
                    if (MainPhonecallsFragment.calltypeid.equals(callsMeta.getCallTypes().get(i).getId())) {
                        filterTypeSelectionSpinner.setSelection(i + 1);
                        break;
                    }
                }
            }

            // CALL STATUS
            if (!MainPhonecallsFragment.callstatus.isEmpty()) {
                // Inverse of the state listener: "0" selects position 1 and "1" selects position
                // 2. Any other value leaves the placeholder.
                if (MainPhonecallsFragment.callstatus.equals("0")) {
                    filterStateSelectionSpinner.setSelection(1);
                } else  if (MainPhonecallsFragment.callstatus.equals("1")) {
                    filterStateSelectionSpinner.setSelection(2);
                }
            }

            // HAS EVENTS
            if (!MainPhonecallsFragment.hasevents.isEmpty()) {
                if (MainPhonecallsFragment.hasevents.equals("0")) {
                    filterAppointmentSelectionSpinner.setSelection(1);
                } else  if (MainPhonecallsFragment.hasevents.equals("1")) {
                    filterAppointmentSelectionSpinner.setSelection(2);
                }
            }

            // CLIENT ID
            if (!MainPhonecallsFragment.clientid.isEmpty()) {
                // The stored client id is matched against the user ids and selected at i + 1, as
                // for call types.
                for (int i = 0; i < callsMeta.getUsers().size(); i++) {
                    if (MainPhonecallsFragment.clientid.equals(callsMeta.getUsers().get(i).getId())) {
                        filterContactSelectionSpinner.setSelection(i + 1);
                    }
                }
            }
        }
    }
}
