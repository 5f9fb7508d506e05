/*
 * Lets the user send an SMS or an email notification about one call. onCreate sets up the toolbar,
 * reads the call_id extra and requests notification meta through CallsManager with the stored
 * access token. When onGetNotificationsMetaCallback gets a non-null meta, it fills the operator
 * spinner and the default message and attaches the two send listeners, so the buttons do nothing
 * until then. Each send builds a NotificationModel, passes it to CallsManager.sendNotification and
 * shows a loading dialog, which sendNotificationCallBack dismisses before it reports success or a
 * connection error.
 */
package gr.brivetia.beeasy.activities_phonecalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.managers.CallsManager;
import gr.brivetia.beeasy.models.CallsDetails.NotificationModel;
import gr.brivetia.beeasy.models.CallsDetails.NotificationsMeta;
import gr.brivetia.beeasy.models.CallsMeta.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class SendNotificationActivity extends AppCompatActivity {
    /**
     * Written into NotificationModel.setType to tell the two sends apart: the email button uses 1
     * and the SMS button uses 2.
     */
    private static final int TYPE_EMAIL = 1;
    private static final int TYPE_SMS = 2;
    private Toolbar sendNotificationToolbar;
    private EditText messageEditText, emailsAndPhonesEditText;
    private Spinner operatorSpinner;
    private Button sendEmailButton;
    private Button sendSMSButton;
    /**
     * A new dialog is created on each button click, and only the most recent one is referenced
     * when dismissDialog runs.
     */
    private SweetAlertDialog loading;
    /**
     * Stays null when the intent has no extras, and is then passed as null to both CallsManager
     * requests.
     */
    private String callId;
    private NotificationsMeta notificationsMeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_notification);
        sendNotificationToolbar = findViewById(R.id.newContactToolbar);
        sendNotificationToolbar.setNavigationIcon(R.drawable.ic_back);
        sendNotificationToolbar.setTitle(getString(R.string.sendNotification));
        setSupportActionBar(sendNotificationToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sendNotificationToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getStringExtra returns null when the extras exist but lack the call_id key.
        if(getIntent().getExtras() != null)
            callId = getIntent().getStringExtra("call_id");
        initViews();

        final SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // An empty string is used when no token has been stored, and the request is still made.
        String token = preferences.getString("access_token","");
        CallsManager callsManager = new CallsManager();
        // No loading dialog is shown for this request, so on the first load the dismissDialog call
        // in the meta callback finds loading null.
        callsManager.getNotificationsMeta(this,token, callId);
    }

    private void initViews(){
        emailsAndPhonesEditText = findViewById(R.id.emailsAndPhonesEditText);
        messageEditText = findViewById(R.id.messageEditText);
        operatorSpinner = findViewById(R.id.operatorSpinner);
        sendEmailButton = findViewById(R.id.sendEmailButton);
        sendSMSButton = findViewById(R.id.sendSMSButton);
    }

    private void setUpListenersAndSpinner(){
        ArrayList<User> users = notificationsMeta.getUsers();
        // Without users the spinner gets no adapter, and the listeners below rely on that to leave
        // out the operator id.
        if(users != null ) {
            ArrayAdapter operatorAdapter = new ArrayAdapter(this, R.layout.spinner_row_color_accent, users);
            operatorSpinner.setAdapter(operatorAdapter);
            // Selects the first user as the default operator; an empty list leaves no valid
            // selection.
            operatorSpinner.setSelection(0);
        }
        messageEditText.setText(notificationsMeta.getEmailMessage());

        sendSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationModel model = new NotificationModel();
                ArrayList<Integer> recipients = new ArrayList<>();
                // Null when the meta has no users, and then only the other recipients are sent.
                User selectedOperator = (User) operatorSpinner.getItemAtPosition(operatorSpinner.getSelectedItemPosition());
                // Splits on a literal comma without trimming, so "a, b" gives "a" and " b". Empty
                // text gives a single empty string, which is why the list is set only when the
                // text is non-empty.
                ArrayList<String> emailsList = new ArrayList<>(Arrays.asList(emailsAndPhonesEditText.getText().toString().split(Pattern.quote(","))));
                if(!emailsAndPhonesEditText.getText().toString().isEmpty())
                    model.setOtherRecipients(emailsList);
                if (selectedOperator != null)
                    recipients.add(Integer.parseInt(selectedOperator.getId()));
                model.setRecipients(recipients);
                model.setMessage(messageEditText.getText().toString());
                // Apart from this type, this listener and the email listener build identical
                // models.
                model.setType(TYPE_SMS);

                CallsManager manager = new CallsManager();
                SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String token = preferences.getString("access_token", "");
                manager.sendNotification(SendNotificationActivity.this, token, model, callId);

                // Shown after the request has started; sendNotificationCallBack closes it through
                // dismissDialog.
                loading = Dialogs.loadingDialog(SendNotificationActivity.this);
                loading.show();
            }
        });

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationModel model = new NotificationModel();
                ArrayList<Integer> recipients = new ArrayList<>();
                // Null when the meta has no users, and then only the other recipients are sent.
                User selectedOperator = (User) operatorSpinner.getItemAtPosition(operatorSpinner.getSelectedItemPosition());
                ArrayList<String> emailsList = new ArrayList<>(Arrays.asList(emailsAndPhonesEditText.getText().toString().split(Pattern.quote(","))));
                if(!emailsAndPhonesEditText.getText().toString().isEmpty())
                    model.setOtherRecipients(emailsList);
                if (selectedOperator != null)
                    recipients.add(Integer.parseInt(selectedOperator.getId()));
                model.setRecipients(recipients);
                model.setMessage(messageEditText.getText().toString());
                model.setType(TYPE_EMAIL);

                CallsManager manager = new CallsManager();
                SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String token = preferences.getString("access_token", "");
                manager.sendNotification(SendNotificationActivity.this, token, model, callId);

                loading = Dialogs.loadingDialog(SendNotificationActivity.this);
                loading.show();
            }
        });
    }

    public void onGetNotificationsMetaCallback(NotificationsMeta notifications){
        dismissDialog();
        // A null meta counts as a failed request: only an error dialog appears, and the send
        // buttons stay without listeners.
        if(notifications == null){
            Dialogs.genericConnectionError(this);
        }else{
            this.notificationsMeta = notifications;
            setUpListenersAndSpinner();
        }
    }

    @Override
    public void onBackPressed(){
        // Finishes directly; the toolbar's navigation icon also routes here.
        finish();
    }

    public void sendNotificationCallBack(boolean isSuccessful){
        dismissDialog();
        if(isSuccessful)
            Dialogs.updateSuccessful(this).show();
        else
            Dialogs.genericConnectionError(this);
    }

    private void dismissDialog(){
        // The null check covers the case where loading was never created, as on the first meta
        // callback, and isShowing skips a dialog that is already closed.
        if(loading != null && loading.isShowing())
            loading.dismiss();
    }
}
