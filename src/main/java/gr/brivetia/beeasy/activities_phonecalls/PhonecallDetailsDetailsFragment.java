/*
 * Shows and edits one call's details on the first tab of the call screen. newInstance packs the
 * details and meta as JSON into the arguments, and onCreate unpacks them. onCreateView then finds
 * the views, fills the text fields and spinners, and wires the buttons. Saving copies the switch,
 * the responder field and the partner spinner back into the same details object and sends it, and
 * updateDetailsCallback closes the loading dialog and reports the response code. The appointment
 * button first requests the events meta, and eventsMetaCallback then opens the new-appointment
 * screen with the contact name and call id.
 */
package gr.brivetia.beeasy.activities_phonecalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.adapters.PhonecallDetailsRecyclerViewAdapter;
import gr.brivetia.beeasy.managers.CallsManager;
import gr.brivetia.beeasy.managers.EventsManager;
import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;
import gr.brivetia.beeasy.models.CallsDetails.Client;
import gr.brivetia.beeasy.models.CallsMeta.CallTypes;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.CallsMeta.User;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class PhonecallDetailsDetailsFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    /**
     * ARG_PARAM1 carries the details JSON and ARG_PARAM2 the meta JSON.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copy deserialized from the arguments. The save path changes it in place and sends that same
     * object.
     */
    private CallsDetails details;
    private CallsMeta callsMeta;
    private View view;
    /**
     * Set in onAttach and cleared in onDetach. Listeners and callbacks read it, so they rely on
     * the fragment still being attached.
     */
    private Context context;
    private TextView phonecallDetailsDateTextView;
    private TextView phonecallDetailsIdTextView;
    private TextView phonecallDetailsOperatorTextView;
    private TextView phonecallDetailsNameInfoTextView;
    private TextView phonecallDetailsMessageTextView;
    private TextView phonecallDetailsEmailTextView;
    private TextView phonecallDetailsSmsTextView;
    private Button phonecallDetailsSaveButton;
    private Button phonecallDetailsCreateAppointmentButton;
    private Switch phonecallDetailsCompletedSwitch;
    private AutoCompleteTextView phonecallDetailsMutateCallerEditText;
    private Spinner phonecallDetailsCallTypeSpinner;
    private Spinner phonecallDetailsPartnerSpinner;
    private ImageButton phonecallDetailsMutateCallerSearchImageButton;
    private ImageButton phonecallCallImageButton;
    private ImageButton phonecallDetailsInfoImageButton;
    private EditText phonecallDetailsValue12EditText;

    private RecyclerView phonecallDetailsExtraFieldsRecy;

    private Button phonecallDetailsCreateNotificationButton;
    /**
     * A new dialog is created on each save, and updateDetailsCallback dismisses it and sets this
     * back to null.
     */
    public SweetAlertDialog loadingDialog = null;

    public static PhonecallDetailsDetailsFragment newInstance(CallsDetails resultDetails, CallsMeta resultMeta) {
        PhonecallDetailsDetailsFragment fragment = new PhonecallDetailsDetailsFragment();
        Bundle args = new Bundle();
        // Serializing to strings lets both objects travel in a Bundle and be rebuilt when the
        // fragment is recreated from its arguments. A null object becomes the JSON text null and
        // reads back as null.
        args.putString(ARG_PARAM1, new Gson().toJson(resultDetails));
        args.putString(ARG_PARAM2, new Gson().toJson(resultMeta));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, details and callsMeta stay null.
        if (getArguments() != null) {
            details = new Gson().fromJson(getArguments().getString(ARG_PARAM1), CallsDetails.class);
            callsMeta = new Gson().fromJson(getArguments().getString(ARG_PARAM2), CallsMeta.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_phonecall_details_details, container, false);
        // Runs before the view is returned, so the fields already hold their values when the
        // fragment appears.
        initializeFragment();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    private void initializeFragment() {
        // Must run first, because setTextViewsAndSpinners and the listeners below use the view
        // fields it fills.
        attachToXml();
        setTextViewsAndSpinners();

        phonecallDetailsSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBtnClicked();
            }
        });

        phonecallDetailsCreateAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventsManager eventsManager = new EventsManager();
                SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String access_token = preferences.getString("access_token", "");
                // This fragment is passed along so the events meta can come back to
                // eventsMetaCallback, which opens the appointment screen.
                eventsManager.getEventsMeta(context, access_token, PhonecallDetailsDetailsFragment.this);
            }
        });

        phonecallDetailsMutateCallerSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });

        phonecallCallImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first stored phone is dialled. With no contact, no phone list or an
                // empty list, the value of nullToDash(null) is passed instead.
                if (details.getContact() != null && details.getContact().getPhones() != null
                        && details.getContact().getPhones().size() > 0) {
                    Utils.makePhonecall(context, details.getContact().getPhones().get(0));
                } else
                    Utils.makePhonecall(context, Utils.nullToDash(null));
            }
        });

        phonecallDetailsInfoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A call with no linked contact shows a toast instead of opening the contact
                // screen.
                if (details.getContact() == null) {
                    Toast.makeText(context, getString(R.string.no_contact), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, ContactDetailsActivity.class);
                intent.putExtra("contactId", details.getContact().getId());
                context.startActivity(intent);
            }
        });

        phonecallDetailsCreateNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New Activity to send notification
                Intent intent = new Intent(context, SendNotificationActivity.class);
                // The call id tells the notification screen which call the notification concerns.
                intent.putExtra("call_id", details.getId());
                context.startActivity(intent);
            }
        });

    }

    public void saveBtnClicked() {
        // Not cancelable, so the user cannot dismiss it while the update is in flight. Only
        // updateDetailsCallback closes it.
        loadingDialog = Dialogs.loadingDialog(context);
        loadingDialog.setCancelable(false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Stored as the text "true" or "false", which matches how setTextViewsAndSpinners reads it
        // back with parseBoolean.
        details.setResponded(Boolean.toString(phonecallDetailsCompletedSwitch.isChecked()));

        // The following null checks may be wrong, but it works fine
        if (phonecallDetailsValue12EditText.getText() != null) {
            // This typed value survives only when the meta has no users. Otherwise the loop below
            // either overwrites it with a matched id or sets it to null.
            details.setResponder(phonecallDetailsValue12EditText.getText().toString());
        } else {
            details.setResponder(null);
        }

        // The spinner title is matched against each user. On a match, the client is set to that
        // user's id and responder is set to the same id. If no user matches, such as when the "--
        // Επιλέξτε --" placeholder is selected, responder ends null and the client keeps its
        // loaded value. A meta without users, whose spinner stays empty, leaves both as they are.
        for (User user : callsMeta.getUsers() != null ? callsMeta.getUsers() : new ArrayList<User>()) {
            // Example: with users A and B and B selected, the first pass sets responder to null,
            // and the second sets client and responder to B's id and stops.
            if (!phonecallDetailsPartnerSpinner.getSelectedItem().toString().equals(user.getTitle())) {
                details.setResponder(null);
                continue;
            }
            // The new Client carries only the id, so it replaces the loaded client's other fields
            // in what is sent.
            Client client = new Client();
            client.setId(user.getId());
            details.setClient(client);
            details.setResponder(details.getClient().getId());
            break;
        }

        CallsManager callsManager = new CallsManager();
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String access_token = preferences.getString("access_token", "");
        // Passes this fragment so the response code can reach updateDetailsCallback.
        callsManager.updateCallsDetails(context, access_token, details, this);
    }

    private void attachToXml() {
        phonecallDetailsDateTextView = view.findViewById(R.id.phonecallDetailsDateTextView);
        phonecallDetailsIdTextView = view.findViewById(R.id.phonecallDetailsIdTextView);
        phonecallDetailsOperatorTextView = view.findViewById(R.id.phonecallDetailsOperatorTextView);
        phonecallDetailsNameInfoTextView = view.findViewById(R.id.phonecallDetailsNameInfoTextView);
        phonecallDetailsMessageTextView = view.findViewById(R.id.phonecallDetailsMessageTextView);
        phonecallDetailsEmailTextView = view.findViewById(R.id.phonecallDetailsEmailTextView);
        phonecallDetailsSmsTextView = view.findViewById(R.id.phonecallDetailsSmsTextView);
        phonecallDetailsSaveButton = view.findViewById(R.id.phonecallDetailsSaveButton);
        phonecallDetailsCreateAppointmentButton = view.findViewById(R.id.phonecallDetailsCreateAppointmentButton);
        phonecallDetailsCompletedSwitch = view.findViewById(R.id.phonecallDetailsCompletedSwitch);
        phonecallDetailsMutateCallerEditText = view.findViewById(R.id.phonecallDetailsMutateCallerEditText);
        phonecallDetailsCallTypeSpinner = view.findViewById(R.id.phonecallDetailsCallTypeSpinner);
        phonecallDetailsPartnerSpinner = view.findViewById(R.id.phonecallDetailsPartnerSpinner);
        phonecallDetailsMutateCallerSearchImageButton = view.findViewById(R.id.phonecallDetailsMutateCallerSearchImageButton);
        phonecallCallImageButton = view.findViewById(R.id.phonecallCallImageButton);
        phonecallDetailsInfoImageButton = view.findViewById(R.id.phonecallDetailsInfoImageButton);
        phonecallDetailsValue12EditText = view.findViewById(R.id.phonecallDetailsValue12EditText);
        phonecallDetailsExtraFieldsRecy = view.findViewById(R.id.phonecallDetailsExtraFieldsRecy);
        phonecallDetailsCreateNotificationButton = view.findViewById(R.id.phonecallDetailsCreateNotificationButton);
    }

    private void setTextViewsAndSpinners() {
        //region date
        if (details.getTimestamp() != null) {
            // A timestamp shaped yyyy-MM-ddTHH:mm:ss has its T turned into a space to match sdf1,
            // and sdf2 then shows day-month-year with hours and minutes only. parse needs only a
            // leading match, so trailing text such as fractional seconds is ignored.
            String dateString = Utils.nullToDash(details.getTimestamp().replace('T', ' '));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = null;
            try {
                date = sdf1.parse(dateString);
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                phonecallDetailsDateTextView.setText(sdf2.format(date));
            } catch (ParseException e) {
                // Text that cannot be parsed is shown as received, with the T already replaced.
                phonecallDetailsDateTextView.setText(dateString);
            }
        }
        //endregion

        //region id
        if (details.getCallNumber() != null) {
            phonecallDetailsIdTextView.setText(Utils.nullToDash(details.getCallNumber()));
        }
        //endregion

        //region operator
        if (details.getOperator() != null) {
            // Gives "first last", with each missing part passed through textOrDash on its own.
            String operator = textOrDash(details.getOperator().getFirstName()) + " " + textOrDash(details.getOperator().getLastName());
            phonecallDetailsOperatorTextView.setText(operator);
        }
        //endregion

        //region name
        if (details.getContact() != null) {
            // Layout example: two phones and one email give four lines, "first last", phone 1,
            // phone 2, email. With no emails the text ends in a newline after the last phone.
            String name = textOrDash(details.getContact().getFirstName()) + " "
                    + textOrDash(details.getContact().getLastName()) + "\n";
            String phones = "";
            String emails = "";
            if (details.getContact().getPhones() != null) {
                for (int i = 0; i < details.getContact().getPhones().size(); i++) {
                    phones += details.getContact().getPhones().get(i) + "\n";
                }
            }
            name += phones;

            if (details.getContact().getEmails() != null) {
                for (int i = 0; i < details.getContact().getEmails().size(); i++) {
                    emails += details.getContact().getEmails().get(i);
                    // Add a newline after all the emails if it's not the last email
                    if (i < details.getContact().getEmails().size() - 1) {
                        emails += "\n";
                    }
                }
            }
            name += emails;
            phonecallDetailsNameInfoTextView.setText(Utils.nullToDash(name));
        }
        //endregion

        //region message
        phonecallDetailsMessageTextView.setText(Utils.nullToDash(details.getMessage()));
        //endregion

        //region last email
        if (details.getLastemail() != null) {
            // Unlike the call date, the T is matched here as a literal. Any exception, not only a
            // parse error, falls back to the raw text with T replaced.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
            try {
                Date date = sdf1.parse(details.getLastemail());
                phonecallDetailsEmailTextView.setText(sdf2.format(date));
            } catch (Exception ex) {
                String dateTime = Utils.nullToDash(details.getLastemail().replace("T", " "));
                phonecallDetailsEmailTextView.setText(dateTime);
            }
        } else {
            phonecallDetailsEmailTextView.setText(Utils.nullToDash(null));
        }
        //endregion

        //region last sms
        if (details.getLastsms() == null) {
            // This branch runs only when the value is null, so it shows the value of
            // nullToDash(null).
            phonecallDetailsSmsTextView.setText(Utils.nullToDash(details.getLastsms()));
        } else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
            try {
                Date date = sdf1.parse(details.getLastsms());
                phonecallDetailsSmsTextView.setText(sdf2.format(date));
            } catch (Exception ex) {
                String dateTime = Utils.nullToDash(details.getLastsms().replace("T", " "));
                phonecallDetailsSmsTextView.setText(dateTime);
            }
        }
        //endregion

        //region partner
        phonecallDetailsValue12EditText.setText(Utils.nullToDash(details.getResponder()));
        //endregion

        //region call type spinner
        ArrayList<String> callTypeTexts = new ArrayList<>();
        // The placeholder at position 0 shifts every title down by one, hence index = i + 1 below.
        callTypeTexts.add("Επέλεξε τύπο");
        int index = 0;
        ArrayList<CallTypes> callTypeArrayList = callsMeta.getCallTypes();
        if (callTypeArrayList != null) {
            for (int i = 0; i < callTypeArrayList.size(); i++) {
                callTypeTexts.add(callTypeArrayList.get(i).getTitle());
                // The last title equal to the call's type wins. No match leaves the placeholder
                // selected.
                if (details.getCallType() != null)
                    if (callTypeArrayList.get(i).getTitle().equals(
                            Utils.nullToDash(details.getCallType().getTitle()))) {
                        index = i + 1;
                    }
            }
            // The adapter and selection are set only when the meta has call types. Otherwise the
            // spinner is left empty.
            ArrayAdapter<String> callTypeAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_color_accent, callTypeTexts);
            phonecallDetailsCallTypeSpinner.setAdapter(callTypeAdapter);
            phonecallDetailsCallTypeSpinner.setSelection(index);
        }
        //endregion

        //region users spinner for phonecallDetailsPartnerSpinner
        ArrayList<String> userTexts = new ArrayList<>();
        ArrayList<User> usersArrayList = callsMeta.getUsers();
        if (usersArrayList != null) {
            // Placeholder at position 0. A save with it selected matches no user.
            userTexts.add("-- Επιλέξτε --");
            int selectedUserIndex = 0;
            int userIndex = 0;
            for (User user : usersArrayList) {
                userTexts.add(user.getTitle());
                // Incremented before the comparison so it equals the user's position in userTexts,
                // counting the placeholder.
                userIndex++;
                if (details.getClient() != null) {
                    // String concatenation turns a missing first or last name into the text null
                    // inside this full name. The last user whose title equals it is selected.
                    String clientFullName = details.getClient().getFirstName() + " " + details.getClient().getLastName();
                    if (clientFullName.equals(user.getTitle())) {
                        selectedUserIndex = userIndex;
                    }
                }
            }
            ArrayAdapter<String> userAdapter = new ArrayAdapter<>(context, R.layout.spinner_row_color_accent, userTexts);
            phonecallDetailsPartnerSpinner.setAdapter(userAdapter);
            phonecallDetailsPartnerSpinner.setSelection(selectedUserIndex);
        }
        //endregion

        phonecallDetailsCallTypeSpinner.setEnabled(false);


        //region completed
        if (details.getResponded() != null) {
            // parseBoolean is true only for "true" in any letter case. When the value is null, the
            // switch keeps its layout state.
            phonecallDetailsCompletedSwitch.setChecked(Boolean.parseBoolean(details.getResponded()));
        }
        //endregion

        //region extra fields
        if (details.getCustomFields() != null) {
            // A null or empty list leaves the recycler without an adapter.
            if (details.getCustomFields().size() > 0) {
                PhonecallDetailsRecyclerViewAdapter phonecallDetailsRecyAdapter = new PhonecallDetailsRecyclerViewAdapter(details.getCustomFields(), context);
                phonecallDetailsExtraFieldsRecy.setLayoutManager(new LinearLayoutManager(context));
                phonecallDetailsExtraFieldsRecy.setAdapter(phonecallDetailsRecyAdapter);
            }
        }
        //endregion
    }

    private String textOrDash(String text) {
        return Utils.nullToDash(text);
    }

    public void updateDetailsCallback(int responseCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Only 200 counts as success. Any other code, including other 2xx codes, goes to the
        // connection error.
        if (responseCode == 200) {
            Dialogs.updateSuccessful(context).show();
        } else {
            Dialogs.genericConnectionError(context);
        }
    }

    public void eventsMetaCallback(EventsMeta eventsMeta) {
        Intent intent = new Intent(context, NewAppointmentActivity.class);
        // A null meta still opens the appointment screen, just without any extras.
        if (eventsMeta != null) {
            String contactFirstName = null;
            String contactLastName = null;
            // A call may have no linked contact
            if (details.getContact() != null) {
                contactFirstName = details.getContact().getFirstName();
                contactLastName = details.getContact().getLastName();
            }
            // Missing name parts become empty, so the joined name never contains the text null.
            if (contactFirstName == null) contactFirstName = "";
            if (contactLastName == null) contactLastName = "";
            String contactName = contactFirstName + " " + contactLastName;
            // Pattern.quote makes the two spaces a literal pattern, and each non-overlapping pair
            // becomes one space. A lone missing part still leaves a single leading or trailing
            // space, as in "first ".
            contactName = contactName.replaceAll(Pattern.quote("  "), " ");
            intent.putExtra("contactName", contactName);
            intent.putExtra("eventsMeta", new Gson().toJson(eventsMeta, EventsMeta.class));
            // The call id lets the new appointment be tied to this call.
            intent.putExtra("callID", details.getId());
        }
        // Launched through the attached context whether or not the meta arrived.
        context.startActivity(intent);
    }
}
