/*
 * Provides the screen for creating a new appointment event or editing an existing one. onCreate
 * reads the intent extras: event id, contact name, events meta as JSON, calls meta and call id.
 * With both an id and meta it asks EventsManager for the stored event, which arrives in
 * eventDetailsCallback and is copied into the fields by fillFields; otherwise it builds a blank
 * Event and fills the spinners directly. Date and time fields cannot be typed into and open picker
 * fragments instead; dateTimeDialogOrigin records which field opened a picker so the shared
 * onFragmentInteraction callbacks know where to write. The managers are handed this activity, and
 * the public callback methods take their results for contacts, save and delete, closing the shared
 * loading dialog.
 */
package gr.brivetia.beeasy.activities_events;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.AddNewContactActivity;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.managers.ContactsManager;
import gr.brivetia.beeasy.managers.EventsManager;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.ContactBrief;
import gr.brivetia.beeasy.models.Event.Event;
import gr.brivetia.beeasy.models.EventsMeta.EventsCallTypes;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Implements both picker listener interfaces, so the time picker and the date picker report back
 * to this activity through the two onFragmentInteraction overloads.
 */
public class NewAppointmentActivity extends AppCompatActivity implements TimePickerFragment.OnFragmentInteractionListener, DatePickerFragment.OnFragmentInteractionListener {

    Toolbar newAppointmentToolbar;
    EditText appointmentDateEditText, appointmentTimeFromEditText, appointmentTimeToEditText, appointmentTitleEditText, appointmentFromEditText,appointmentNotificationDateEditText,appointmentNotificationTimeEditText;
    Button appointmentSaveButton, appointmentDeleteButton;
    AutoCompleteTextView appointmentContactEditText;
    ImageButton appointmentContactLookupImageButton;
    Spinner appointmentTypeSpinner, appointmentNotificationSpinner;
    Switch appointmentConfirmationSwitch;
    TextView dateTxt,timeTxt;

    // Which field opened the picker: 0 date, 1 time from, 2 time to, 3 notification date, 4 notification time.
    private int dateTimeDialogOrigin = 0;
    /**
     * Time bounds passed to the time pickers. The starting values -1, 61 and 25 lie outside the
     * valid minute and hour ranges, so they mark a bound that has not been set yet;
     * onFragmentInteraction and fillFields replace them with real times.
     */
    private int minMin = -1;
    private int minHr = -1;
    private int maxMin = 61;
    private int maxHr = 25;
    private int maxNotMin = 61;
    private int maxNotHr = 25;
    private int minYear = 0;
    private int minMonth = 0;
    private int minDay = 0;
    /**
     * Upper date bound for the notification date picker, taken from the chosen or loaded
     * appointment date. maxYear keeping its starting 3000 is also the signal, checked by the
     * notification spinner listener, that no appointment date has been picked yet.
     */
    private int maxYear = 3000;
    private int maxMonth = 13;
    private int maxDay = 32;
    private Date appointmentDate;

    /**
     * The event that save writes into and sends. It is created blank in onCreate for a new
     * appointment and replaced by the loaded event in eventDetailsCallback when editing.
     */
    private Event event = null;
    /**
     * Parsed from the "eventsMeta" extra; stays null when the extra is missing. Its call type list
     * fills the type spinner and turns a chosen title back into an id.
     */
    private EventsMeta eventsMeta = null;

    /**
     * An empty id means a new appointment is being created; a non-empty one is both the event
     * loaded for editing and the one deleteClicked removes.
     */
    private String eventId = "";
    private String contactName = "";

    /**
     * Shared by loading, saving and deleting. Null means no dialog is showing; each callback
     * dismisses it and sets it back to null, and saveBtnClicked only creates one when it is null,
     * so repeated taps on save do not stack dialogs.
     */
    public SweetAlertDialog loadingDialog = null;

    // Empty until the contacts arrive, so that a lookup or a save before then (or after a failed
    // load) finds no contact instead of failing.
    private List<ContactBrief> allContacts = new ArrayList<>();
    private CallsMeta callsMeta = null;

    /**
     * Holds the "callID" extra as text; when it is non-empty it is parsed into the new event's
     * call id.
     */
    private String callId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_appointment);

        newAppointmentToolbar = findViewById(R.id.newAppointmentToolbar);
        newAppointmentToolbar.setNavigationIcon(R.drawable.ic_back);
        newAppointmentToolbar.setTitle(getString(R.string.new_appointment));
        setSupportActionBar(newAppointmentToolbar);

        /////////////////////////////// ToolBar ///////////////////////////////
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow closes the screen without saving anything.
        newAppointmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent().getExtras() != null) {
            eventId = getIntent().getExtras().getString("eventId", "");

            contactName = getIntent().getExtras().getString("contactName", "");

            Gson gson = new Gson();
            // Gson returns null for a null JSON string, so a missing extra leaves eventsMeta (and
            // callsMeta below) null rather than throwing.
            eventsMeta = gson.fromJson(getIntent().getExtras().getString("eventsMeta", null), EventsMeta.class);

            callsMeta = gson.fromJson(getIntent().getExtras().getString("calls_meta", null), CallsMeta.class);

            if(getIntent().getStringExtra("callID") == null){
                callId = "";
            }else {
                callId = getIntent().getStringExtra("callID");
                Log.d("Failarw", "callID: "+callId);
            }

        }

        ///////////////////////////////////////////////////////////////////////

        attachToXml();
        setListeners();

        // Removing the key listeners blocks typing, so these fields only get values from the
        // pickers, in the dd-MM-yyyy and HH:mm forms that saveBtnClicked parses.
        appointmentDateEditText.setKeyListener(null);
        appointmentTimeFromEditText.setKeyListener(null);
        appointmentTimeToEditText.setKeyListener(null);

        appointmentNotificationDateEditText.setKeyListener(null);
        appointmentNotificationTimeEditText.setKeyListener(null);

        // Edit mode needs both an event id and the meta; with either missing the screen behaves as
        // a new appointment.
        if (!eventId.isEmpty() && eventsMeta != null) {
            performApiCall();
            appointmentDeleteButton.setVisibility(View.VISIBLE);
        } else {
            appointmentDeleteButton.setVisibility(View.GONE);

            event = new Event();
            if(!callId.equals("")){
                // Integer.valueOf throws NumberFormatException if the extra is not a whole number.
                event.setCallid(Integer.valueOf(callId));
            }

            if(eventsMeta != null) {
                List<String> spinnerTypesArray =  new ArrayList<String>();
                // Fixed placeholder entry at index 0, so each call type sits at its list index
                // plus one. Because it matches no call type title, typeTitleToId returns an empty
                // id for it and save sets no type.
                spinnerTypesArray.add("\u0395\u03c0\u03ad\u03bb\u03b5\u03be\u03b5 \u03c4\u03cd\u03c0\u03bf");
                ArrayList<EventsCallTypes> eventCallTypes = eventsMeta.getEventCallTypes();
                if(eventCallTypes != null) {
                    for (int i = 0; i < eventCallTypes.size(); i++) {
                        spinnerTypesArray.add(eventCallTypes.get(i).getTitle());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, spinnerTypesArray);
                    appointmentTypeSpinner.setAdapter(adapter);
                }

                // Spinner positions are 0 for no notification, 1 for email and 2 for SMS;
                // saveBtnClicked stores the position itself as the notification type string.
                List<String> spinnerNotificationsArray =  new ArrayList<String>();
                spinnerNotificationsArray.add("-");
                spinnerNotificationsArray.add(getString(R.string.email));
                spinnerNotificationsArray.add(getString(R.string.sms));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, spinnerNotificationsArray);
                appointmentNotificationSpinner.setAdapter(adapter);
            }

            // Pre-fills the contact box when the caller passed a contact name, for example when
            // the screen is opened from a contact.
            if(contactName != null && !contactName.isEmpty()){
                appointmentContactEditText.setText(contactName);
            }
        }
        // Without a stored token the empty string is sent, and the request then relies on the
        // server to reject it.
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", "");

        ContactsManager contactsApi = new ContactsManager();
        // Starts loading the contact list that feeds the autocomplete box and the name-to-id
        // lookup in save; the result arrives in contactsAllCallback.
        contactsApi.getContactsAll(NewAppointmentActivity.this, accessToken);
    }

    /**
     * Must run before setListeners and before any field is touched, since every view field stays
     * null until it is looked up here.
     */
    private void attachToXml(){
        appointmentDateEditText             = findViewById(R.id.appointmentDateEditText);
        appointmentTimeFromEditText         = findViewById(R.id.appointmentTimeFromEditText);
        appointmentTimeToEditText           = findViewById(R.id.appointmentTimeToEditText);
        appointmentSaveButton               = findViewById(R.id.appointmentSaveButton);
        appointmentDeleteButton             = findViewById(R.id.appointmentDeleteButton);
        appointmentContactLookupImageButton = findViewById(R.id.appointmentContactLookupImageButton);
        appointmentTitleEditText            = findViewById(R.id.appointmentTitleEditText);
        appointmentContactEditText          = findViewById(R.id.appointmentContactEditText);
        appointmentFromEditText             = findViewById(R.id.appointmentFromEditText);
        appointmentNotificationDateEditText             = findViewById(R.id.appointmentNotificationDateEditText);
        appointmentNotificationTimeEditText            = findViewById(R.id.appointmentNotificationTimeEditText);
        appointmentTypeSpinner              = findViewById(R.id.appointmentTypeSpinner);
        appointmentNotificationSpinner              = findViewById(R.id.appointmentNotificationSpinner);
        appointmentConfirmationSwitch       = findViewById(R.id.appointmentConfirmationSwitch);
        // Labels of the notification date and time fields, shown and hidden together with them.
        dateTxt                             = findViewById(R.id.textView27);
        timeTxt                             = findViewById(R.id.textView28);
    }

    private void setListeners(){

        // Position 0 clears and hides the notification fields. Any other choice is only allowed
        // once an appointment date exists; otherwise an error is shown and the selection is reset
        // to 0, which reselects "-" and hides the fields again. In edit mode fillFields sets
        // maxYear from the start date before selecting the stored type, so the check passes.
        appointmentNotificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0) {
                    appointmentNotificationDateEditText.getText().clear();
                    appointmentNotificationTimeEditText.getText().clear();
                    appointmentNotificationDateEditText.setVisibility(View.INVISIBLE);
                    appointmentNotificationTimeEditText.setVisibility(View.INVISIBLE);
                    dateTxt.setVisibility(View.INVISIBLE);
                    timeTxt.setVisibility(View.INVISIBLE);
                }
                // maxYear keeps its initial 3000 until the appointment date is set
                else if(maxYear!=3000){
                    appointmentNotificationDateEditText.setVisibility(View.VISIBLE);
                    appointmentNotificationTimeEditText.setVisibility(View.VISIBLE);
                    dateTxt.setVisibility(View.VISIBLE);
                    timeTxt.setVisibility(View.VISIBLE);
                }
                else{
                    Dialogs.dateFirstMissingErrorNotification(NewAppointmentActivity.this);
                    appointmentNotificationSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each picker-opening listener sets dateTimeDialogOrigin first, because the picker
        // callbacks read it later to decide which field receives the value.
        appointmentNotificationDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 3;
                spawnDateSelectionDialog();
            }
        });

        appointmentNotificationTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 4;
                spawnTimeSelectionDialog();
            }
        });

        appointmentDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 0;
                spawnDateSelectionDialog();
            }
        });

        appointmentTimeFromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 1;
                spawnTimeSelectionDialog();
            }
        });

        appointmentTimeToEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialogOrigin = 2;
                spawnTimeSelectionDialog();
            }
        });

        // A tap on an EditText that does not have focus moves focus instead of firing a click, so
        // these focus listeners open the picker on the first tap and the click listeners handle
        // later taps.
        appointmentDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateTimeDialogOrigin = 0;
                    spawnDateSelectionDialog();
                }
            }
        });

        appointmentNotificationDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateTimeDialogOrigin = 3;
                    spawnDateSelectionDialog();
                }
            }
        });

        appointmentNotificationTimeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateTimeDialogOrigin = 4;
                    spawnTimeSelectionDialog();
                }
            }
        });

        appointmentTimeFromEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateTimeDialogOrigin = 1;
                    spawnTimeSelectionDialog();
                }
            }
        });

        appointmentTimeToEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    dateTimeDialogOrigin = 2;
                    spawnTimeSelectionDialog();
                }
            }
        });

        appointmentSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBtnClicked();
            }
        });

        appointmentDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClicked();
            }
        });

        // Showing the drop-down on click and on focus lists all contacts without typing first;
        // losing focus closes it.
        appointmentContactEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) view).showDropDown();
            }
        });

        appointmentContactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b)
                    ((AutoCompleteTextView)view).showDropDown();
                else
                    ((AutoCompleteTextView)view).dismissDropDown();
            }
        });

        // Opens the first contact whose title equals the typed text exactly, or equals it with one
        // space added in front or behind. For typed "AB" the titles "AB", " AB" and "AB " all
        // match. The comparison is case-sensitive, unlike the match in saveBtnClicked; an empty
        // box or no match shows a toast.
        appointmentContactLookupImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean found = false;
                if (appointmentContactEditText.getText().toString().isEmpty()) {
                    found = false;
                } else {
                    for (ContactBrief contactBrief : allContacts) {
                        if (appointmentContactEditText.getText().toString().equals(contactBrief.getTitle()) || (" " + appointmentContactEditText.getText().toString()).equals(contactBrief.getTitle()) || (appointmentContactEditText.getText().toString() + " ").equals(contactBrief.getTitle())) {
                            found = true;
                            openContact(contactBrief.getId());
                            break;
                        }
                    }
                }
                if(found == false){
                    Toast.makeText(NewAppointmentActivity.this, getString(R.string.contact_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openContact(String contactId){
        Intent intent = new Intent(NewAppointmentActivity.this, ContactDetailsActivity.class);
        intent.putExtra("contactId", contactId);
        startActivity(intent);
    }

    /**
     * Checks the appointment date, start time and end time, in that order, and stops at the first
     * empty one. The notification date and time are required only when a notification type other
     * than "-" is chosen.
     */
    private void saveBtnClicked(){
        // Date from
        if(appointmentDateEditText.getText().toString().isEmpty()) {

            Dialogs.dateEmptyError(NewAppointmentActivity.this);
            return;
        }

        // Time from
        else if(appointmentTimeFromEditText.getText().toString().isEmpty()) {
            Dialogs.timeEmptyError(NewAppointmentActivity.this);
            return;
        }

        // Time to
        else if(appointmentTimeToEditText.getText().toString().isEmpty()) {
            Dialogs.timeEmptyError(NewAppointmentActivity.this);
            return;
        }

        // notification date
        if(appointmentNotificationSpinner.getSelectedItemPosition()!=0 && appointmentNotificationDateEditText.getText().toString().isEmpty()) {

            Dialogs.dateEmptyError(NewAppointmentActivity.this);
            return;
        }

        // notification time
        else if(appointmentNotificationSpinner.getSelectedItemPosition()!=0 && appointmentNotificationTimeEditText.getText().toString().isEmpty()) {
            Dialogs.timeEmptyError(NewAppointmentActivity.this);
            return;
        }

        // Created only when none is showing; every early return below that follows this point is
        // expected to dismiss it.
        if(loadingDialog == null) {
            loadingDialog = Dialogs.loadingDialog(NewAppointmentActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        event.setTitle(appointmentTitleEditText.getText().toString());
        try {
            // Joins the picked date and time with "T" and reformats them, so "DD-MM-YYYY" with
            // "09:30" becomes "YYYY-MM-DDT09:30". The start and end share the one appointment
            // date, so the end always falls on the same day as the start.
            SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm", Locale.getDefault());
            SimpleDateFormat fmtSave = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

            Date dateStart = fmt.parse(appointmentDateEditText.getText().toString() + "T" + appointmentTimeFromEditText.getText().toString());
            Date dateEnd = fmt.parse(appointmentDateEditText.getText().toString() + "T" + appointmentTimeToEditText.getText().toString());

            event.setStart(fmtSave.format(dateStart));
            event.setEnd(fmtSave.format(dateEnd));
        }catch(Exception e){
            Dialogs.genericConnectionError(NewAppointmentActivity.this);
            return;
        }

        // Both branches map the selected spinner title to a call type id and send only the id,
        // with title and colour nulled. An empty id, from the placeholder or an unknown title,
        // leaves the event's existing call type as it is.
        if(event.getEventCallType() != null){
            EventsCallTypes eventsCallTypes = new EventsCallTypes();
            if(appointmentTypeSpinner.getSelectedItem() != null) {
                String eventCallTypeId = typeTitleToId(appointmentTypeSpinner.getSelectedItem().toString());

                if(!eventCallTypeId.isEmpty()) {

                    eventsCallTypes.setTitle(null);

                    eventsCallTypes.setId(eventCallTypeId);
                    eventsCallTypes.setColor(null);
                    event.setEventCallType(eventsCallTypes);

                }
            }

        }
        else{
            EventsCallTypes eventsCallTypes = new EventsCallTypes();
            if(appointmentTypeSpinner.getSelectedItem() != null) {
                String eventCallTypeId = typeTitleToId(appointmentTypeSpinner.getSelectedItem().toString());

                if(!eventCallTypeId.isEmpty()) {

                    eventsCallTypes.setTitle(null);
                    eventsCallTypes.setId(eventCallTypeId);
                    eventsCallTypes.setColor(null);
                    event.setEventCallType(eventsCallTypes);

                }
            }
        }

        // Stores the spinner position as text, so "0" means no notification, "1" email and "2"
        // SMS; fillFields parses it back into a position.
        event.setNotificationType(Integer.toString(appointmentNotificationSpinner.getSelectedItemPosition()));

        // The notification date is converted the same way as the start and end, but only when a
        // notification type is chosen.
        if(!event.getNotificationType().equals("0")){
            try{
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm", Locale.getDefault());
                SimpleDateFormat fmtSave = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

                Date dateNotification = fmt.parse(appointmentNotificationDateEditText.getText().toString() + "T" + appointmentNotificationTimeEditText.getText().toString());

                event.setNotificationDate(fmtSave.format(dateNotification));

            }catch(Exception e){
                Dialogs.genericConnectionError(NewAppointmentActivity.this);
                return;
            }
        }


        // Stored as the text "true" or "false"; fillFields reads it back with
        // Boolean.parseBoolean.
        event.setConfirmed(Boolean.toString(appointmentConfirmationSwitch.isChecked()));


        // Resolves the typed name to a contact id, ignoring case, and also accepts a title whose
        // spaces are removed. For example, title "A B" becomes "AB" and matches typed "ab". Titles
        // that are null are skipped. An empty box is allowed and sets no contact; a name that
        // matches nothing stops the save and closes the loading dialog.
        String typedContact = appointmentContactEditText.getText().toString();
        boolean found = false;
        for(ContactBrief contactBrief : allContacts){
            if(contactBrief.getTitle() == null){
                continue;
            }
            String contactTitle = contactBrief.getTitle().toUpperCase();
            if(contactTitle.equals(typedContact.toUpperCase()) || contactTitle.replaceAll(Pattern.quote(" "), "").equals(typedContact.toUpperCase())){
                event.setContact(new Contact());
                event.getContact().setId(contactBrief.getId());
                found = true;
                break;
            }
        }
        if(found == false && !typedContact.equals("")){
            Dialogs.contactNotFoundError(NewAppointmentActivity.this);
            if(loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            return;
        }

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", "");

        EventsManager eventsApi = new EventsManager();

        // The same update call serves both new and edited events; the result comes back in
        // updateEventCallback.
        eventsApi.updateEventDetails(NewAppointmentActivity.this, accessToken, event);
    }

    /**
     * Origin 0 opens an unbounded picker for the appointment date. Origin 3 passes the appointment
     * date held in maxYear, maxMonth and maxDay, so the notification date picker is limited by it;
     * other origins open nothing.
     */
    private void spawnDateSelectionDialog() {
        if(dateTimeDialogOrigin == 0) {
            // Show the date picker
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
        }
        else if(dateTimeDialogOrigin == 3){
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstanceTo(maxYear, maxMonth, maxDay, dateTimeDialogOrigin);
            datePickerFragment.show(getSupportFragmentManager(), "datePicker");

        }
    }

    /**
     * The start time picker receives the current end time (maxMin, maxHr), while the end time and
     * notification time pickers receive the current start time (minMin, minHr). Unset bounds are
     * passed as their out-of-range starting values.
     */
    private void spawnTimeSelectionDialog(){
        if(dateTimeDialogOrigin == 1) {
            TimePickerFragment timePickerFragment = TimePickerFragment.newInstanceFrom(maxMin, maxHr);
            timePickerFragment.show(getSupportFragmentManager(), "timePicker");
        }
        else if(dateTimeDialogOrigin == 2){
            TimePickerFragment timePickerFragment = TimePickerFragment.newInstanceTo(minMin, minHr, dateTimeDialogOrigin);
            timePickerFragment.show(getSupportFragmentManager(), "timePicker");
        }
        else if(dateTimeDialogOrigin == 4){
            TimePickerFragment timePickerFragment = TimePickerFragment.newInstanceTo(minMin, minHr, dateTimeDialogOrigin);
            timePickerFragment.show(getSupportFragmentManager(), "timePicker");
        }
    }

    /**
     * Replaces loadingDialog with a new one and sends two requests: the event details, which end
     * in eventDetailsCallback, and the contact list, which ends in contactsAllCallback.
     */
    public void performApiCall() {

        loadingDialog = Dialogs.loadingDialog(NewAppointmentActivity.this);
        if(loadingDialog.isShowing() == false) loadingDialog.show();

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", "");

        EventsManager eventsApi = new EventsManager();

        eventsApi.getEventsDetails(NewAppointmentActivity.this, accessToken, eventId);

        ContactsManager contactsApi = new ContactsManager();

        contactsApi.getContactsAll(NewAppointmentActivity.this, accessToken);
    }

    /**
     * A null event means loading failed; the screen shows an error and closes, because editing
     * needs the stored event.
     */
    public void eventDetailsCallback(Event eventTemp){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(eventTemp != null){
            this.event = eventTemp;
            fillFields();
        }else{
            Dialogs.genericConnectionError(NewAppointmentActivity.this);
            finish();
        }
    }

    /**
     * Expects start and end as "yyyy-MM-ddTHH:mm:ss". The date part is sliced by position, so it
     * must be at least 10 characters or substring throws. Seconds are dropped for display, for
     * example "09:30:00" shows as "09:30" and sets minHr 9 and minMin 30; a time with only two
     * parts is shown as it is and sets no bound.
     */
    private void fillFields(){
        appointmentTitleEditText.setText(valueOrDash(this.event.getTitle()));

        if(this.event.getStart() != null) {
            String[] datePlusTime = this.event.getStart().split(Pattern.quote("T"));

            if (datePlusTime.length == 2) {
                String tempDateString = datePlusTime[0];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String tempYear = tempDateString.substring(0, 4);
                String tempMonth = tempDateString.substring(5, 7);
                String tempDay = tempDateString.substring(8, 10);

                // Copying the start date into the max date fields bounds the notification date
                // picker and lets the notification spinner accept a non-zero choice.
                maxYear = Integer.parseInt(tempYear);
                maxMonth = Integer.parseInt(tempMonth);
                maxDay = Integer.parseInt(tempDay);

                Date dateTemp;
                try {
                    dateTemp = sdf.parse(tempDateString);
                    SimpleDateFormat noTimeFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    appointmentDateEditText.setText(noTimeFormat.format(dateTemp));
                } catch (ParseException e) {
                    // When the date part does not parse, the raw text is shown instead of the
                    // dd-MM-yyyy form.
                    appointmentDateEditText.setText(tempDateString);
                }

                String[] time = datePlusTime[1].split(Pattern.quote(":"));
                if (time.length == 3) {

                    minHr = Integer.parseInt(time[0]);
                    minMin = Integer.parseInt(time[1]);

                    datePlusTime[1] = time[0] + ":" + time[1];
                }
                appointmentTimeFromEditText.setText(datePlusTime[1]);

            }
        }

        // The notification date and time are split and shortened the same way as the start, but
        // they set no picker bounds.
        if(this.event.getNotificationDate() != null) {
            String[] datePlusTimeNot = this.event.getNotificationDate().split(Pattern.quote("T"));

            if (datePlusTimeNot.length == 2) {
                String tempNotificationDateString = datePlusTimeNot[0];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                Date dateTemp;
                try {
                    dateTemp = sdf.parse(tempNotificationDateString);
                    SimpleDateFormat noTimeFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    appointmentNotificationDateEditText.setText(noTimeFormat.format(dateTemp));
                } catch (ParseException e) {
                    appointmentNotificationDateEditText.setText(tempNotificationDateString);
                }

                String[] timeNot = datePlusTimeNot[1].split(Pattern.quote(":"));
                if (timeNot.length == 3) {
                    datePlusTimeNot[1] = timeNot[0] + ":" + timeNot[1];
                }
                appointmentNotificationTimeEditText.setText(datePlusTimeNot[1]);

            }
        }

        // Only the time part of the end is used; the end shares the appointment date shown from
        // the start. Its hour and minute become the bound passed to the start time picker.
        if(this.event.getEnd() != null) {
            String[] datePlusTimeEnd = this.event.getEnd().split(Pattern.quote("T"));

            if (datePlusTimeEnd.length == 2) {

                String[] timeEnd = datePlusTimeEnd[1].split(Pattern.quote(":"));
                if (timeEnd.length == 3) {

                    maxHr = Integer.parseInt(timeEnd[0]);
                    maxMin = Integer.parseInt(timeEnd[1]);

                    datePlusTimeEnd[1] = timeEnd[0] + ":" + timeEnd[1];
                }

                appointmentTimeToEditText.setText(datePlusTimeEnd[1]);
            }
        }

        // The contact box shows the name passed in the extras, not a value read from the loaded
        // event.
        appointmentContactEditText.setText(contactName);

        appointmentFromEditText.setText(valueOrDash(this.event.getConfirmedNote()));

            List<String> spinnerTypesArray =  new ArrayList<String>();
        spinnerTypesArray.add("\u0395\u03c0\u03ad\u03bb\u03b5\u03be\u03b5 \u03c4\u03cd\u03c0\u03bf");
        int foundNdx = 0;
        // eventsMeta is non-null here, since edit mode is entered only when it was parsed.
        ArrayList<EventsCallTypes> eventCallTypes = eventsMeta.getEventCallTypes();
        if(eventCallTypes != null) {
            for (int i = 0; i < eventCallTypes.size(); i++) {
                spinnerTypesArray.add(eventCallTypes.get(i).getTitle());

                if(event.getEventCallType() != null) {
                    // foundNdx is the list index plus one because of the placeholder at 0. With no
                    // call type on the event, or no title match, it stays 0 and the placeholder is
                    // selected; if several titles match, the last one wins.
                    if (eventCallTypes.get(i).getTitle().equals(valueOrDash(event.getEventCallType().getTitle())))
                        foundNdx = i + 1;
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, spinnerTypesArray);
            appointmentTypeSpinner.setAdapter(adapter);
            appointmentTypeSpinner.setSelection(foundNdx);
        }

        List<String> spinnerNotificationsArray =  new ArrayList<String>();
        spinnerNotificationsArray.add("-");
        spinnerNotificationsArray.add(getString(R.string.email));
        spinnerNotificationsArray.add(getString(R.string.sms));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row_color_accent, spinnerNotificationsArray);
        appointmentNotificationSpinner.setAdapter(adapter);

        if(this.event.getNotificationType() != null) {
            // The stored type is used directly as the spinner position; Integer.parseInt throws on
            // text that is not a number.
            appointmentNotificationSpinner.setSelection(Integer.parseInt(this.event.getNotificationType()));
        }
        if (this.event.getConfirmed() != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // stored value leaves the switch off.
            appointmentConfirmationSwitch.setChecked(Boolean.parseBoolean(this.event.getConfirmed()));
        }
    }

    private String valueOrDash(String value) {
        return Utils.nullToDash(value);
    }

    /**
     * Linear search returning the id of the first call type with exactly this title, or an empty
     * string when none matches, which saveBtnClicked reads as "set no type".
     */
    private String typeTitleToId(String eventTitle){

        ArrayList<EventsCallTypes> eventsCallTypes = eventsMeta.getEventCallTypes();
        for(EventsCallTypes eventsCallType : eventsCallTypes){
            if(eventsCallType.getTitle().equals(eventTitle)){
                return eventsCallType.getId();
            }
        }
        return "";
    }

    /**
     * Formats the picked time as two-digit HH:mm, so hour 9 and minute 5 give "09:05", and records
     * it as a bound for the other pickers. Origins 0 and 3 are date fields and are ignored here.
     */
    @Override
    public void onFragmentInteraction(int hour, int minute) {

        final String timeString = String.format(Locale.ENGLISH, "%02d", hour) + ':' +
                String.format(Locale.ENGLISH, "%02d", minute);

        if(dateTimeDialogOrigin == 1) {
            appointmentTimeFromEditText.setText(timeString);
            minMin = minute;
            minHr = hour;
        }
        else if(dateTimeDialogOrigin == 2){
            appointmentTimeToEditText.setText(timeString);
            maxMin = minute;
            maxHr = hour;
        }
        else if(dateTimeDialogOrigin == 4){
            appointmentNotificationTimeEditText.setText(timeString);
            maxNotMin = minute;
            maxNotHr = hour;
        }
    }

    /**
     * Builds dd-MM-yyyy, so day 7 of month 3 gives "07-03-" followed by the year. The month is
     * written as received, so the picker must deliver the calendar month number that
     * saveBtnClicked parses.
     */
    @Override
    public void onFragmentInteraction(int year, int month, int day) {

        final String dateString = String.format(Locale.ENGLISH, "%02d", day) + '-' +
                String.format(Locale.ENGLISH, "%02d", month) + '-' +
                Integer.toString(year);

        if(dateTimeDialogOrigin == 0) {
            appointmentDateEditText.setText(dateString);

            // Picking the appointment date replaces the 3000 starting value, which unlocks the
            // notification spinner and bounds the notification date picker.
            maxYear = year;
            maxMonth = month;
            maxDay = day;
        }
        else if(dateTimeDialogOrigin == 3){
            appointmentNotificationDateEditText.setText(dateString);
        }
    }

    /**
     * Only response code 200 counts as success; any other code, including other 2xx codes, shows
     * the generic error and keeps the screen open so the user can retry.
     */
    public void updateEventCallback(int responseCode){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if(responseCode == 200){
            SweetAlertDialog dialog =  Dialogs.updateSuccessful(NewAppointmentActivity.this);
            // The screen closes only after the success dialog is confirmed.
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    appointmentSaved();
                }
            });
            dialog.show();
        }else{
            Dialogs.genericConnectionError(NewAppointmentActivity.this);
        }
    }

    private void appointmentSaved(){
        finish();
    }

    /**
     * A null list keeps the previous contacts, so a failed reload does not empty the lookup used
     * by save.
     */
    public void contactsAllCallback(List<ContactBrief> contactBriefs){

        if (contactBriefs != null) {

            allContacts = contactBriefs;


            List<String> spinnerCallerArray = new ArrayList<>();

            for (ContactBrief contactBrief : contactBriefs) {
                spinnerCallerArray.add(contactBrief.getTitle());
            }
            // First entry opens the new contact screen
            spinnerCallerArray.add(0, getString(R.string.addNewContact));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewAppointmentActivity.this, R.layout.spinner_row_color_accent, spinnerCallerArray);
            appointmentContactEditText.setAdapter(adapter);
            appointmentContactEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // Only position 0 opens contact creation; any other choice just fills the box
                    // with that contact's title.
                    if(i == 0){
                        Intent addContactActivity = new Intent(NewAppointmentActivity.this, AddNewContactActivity.class);
                        startActivity(addContactActivity);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", "");

        ContactsManager contactsApi = new ContactsManager();
        contactsApi.getContactsAll(NewAppointmentActivity.this, accessToken);

    }

    /**
     * Uses the eventId from the extras; the delete button is only visible in edit mode, where that
     * id is non-empty.
     */
    private void deleteClicked(){
        loadingDialog = Dialogs.loadingDialog(NewAppointmentActivity.this);
        if(loadingDialog.isShowing() == false) loadingDialog.show();

        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        String accessToken = preferences.getString("access_token", "");

        EventsManager eventsApi = new EventsManager();

        eventsApi.deleteEvent(NewAppointmentActivity.this, accessToken, eventId);
    }

    /**
     * On 200 the screen closes with no confirmation dialog; any other code shows the generic error
     * and leaves the screen open.
     */
    public void deleteCallback(int responseCode){
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(responseCode == 200){
            finish();
        }else{
            Dialogs.genericConnectionError(NewAppointmentActivity.this);
        }
    }
}
