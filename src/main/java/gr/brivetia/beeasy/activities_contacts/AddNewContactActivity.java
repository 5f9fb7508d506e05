/*
 * Collects a new contact's name, surname, mobile and any number of extra phones and emails, then
 * submits it through ContactsManager.updateContactDetails. Extra phones and emails are typed into
 * a small dialog and appended to two lists that also back the two recycler adapters, so each
 * addition refreshes the list on screen. The save click builds a Contact from the fields and
 * lists, shows a non-cancelable loading dialog and starts the request. contactUpdateCallback later
 * closes that dialog and then either confirms success and closes the screen, or shows an error.
 * onCreate runs initViews before the listener and recycler setup, because both use the views it
 * looks up.
 */
package gr.brivetia.beeasy.activities_contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.adapters.NewContactAdapter;
import gr.brivetia.beeasy.managers.ContactsManager;
import gr.brivetia.beeasy.models.Contact;

import java.util.ArrayList;
import java.util.Objects;

public class AddNewContactActivity extends AppCompatActivity {

    private Toolbar addNewContactToolbar;
    private RecyclerView addPhoneRecycler, addEmailRecycler;
    private EditText newContactNameEditText, newContactSurnameEditText, newContactMobileEditText;
    private Button saveNewContactButton;
    /**
     * Extra phone numbers from the add dialog; the phone adapter is built over this same list, and
     * the save click hands it to the Contact.
     */
    private ArrayList<String> phoneList = new ArrayList<>();
    /**
     * Same role as phoneList for email addresses, shared with the email adapter.
     */
    private ArrayList<String> emailList = new ArrayList<>();
    private TextView addPhoneText, addEmailText;
    private NewContactAdapter phoneAdapter, emailAdapter;
    private AlertDialog dialog;
    private Context context;
    /**
     * Set on each save click; contactUpdateCallback dismisses it and sets it back to null.
     */
    public SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_contact);

        addNewContactToolbar = findViewById(R.id.newContactToolbar);
        addNewContactToolbar.setNavigationIcon(R.drawable.ic_back);
        addNewContactToolbar.setTitle(getString(R.string.new_contact));
        setSupportActionBar(addNewContactToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        addNewContactToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Kept for showAddDialog, which builds its dialog and inflates its layout from this
        // context.
        context = this;

        // initViews must come first, because the listener and recycler setup both call methods on
        // the views it finds.
        initViews();
        setUpListeners();

        setUpRecyclers();
    }

    private void setUpRecyclers() {
        // Each adapter wraps one of the shared lists, so the add dialog refreshes the screen just
        // by appending to the list and calling notifyDataSetChanged.
        phoneAdapter = new NewContactAdapter(this, phoneList);
        emailAdapter = new NewContactAdapter(this, emailList);

        addPhoneRecycler.setLayoutManager(new LinearLayoutManager(this));
        addPhoneRecycler.setHasFixedSize(true);
        addPhoneRecycler.setAdapter(phoneAdapter);

        addEmailRecycler.setLayoutManager(new LinearLayoutManager(this));
        addEmailRecycler.setHasFixedSize(true);
        addEmailRecycler.setAdapter(emailAdapter);
    }

    private void initViews() {
        newContactNameEditText = findViewById(R.id.newContactNameEditText);
        newContactSurnameEditText = findViewById(R.id.newContactSurnameEditText);
        newContactMobileEditText = findViewById(R.id.newContactMobileEditText);
        saveNewContactButton = findViewById(R.id.newContactSaveButton);

        addPhoneRecycler = findViewById(R.id.addPhoneRecycler);
        addEmailRecycler = findViewById(R.id.addEmailRecycler);
        addPhoneText = findViewById(R.id.addPhoneText);
        addEmailText = findViewById(R.id.addEmailText);
    }

    private void setUpListeners() {
        saveNewContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Contact contact = new Contact();
                // A new contact is sent with id "0" through the same update call that
                // ContactDetailsActivity uses for existing contacts.
                contact.setId("0");

                contact.setEmails(emailList);
                contact.setPhones(phoneList);
                contact.setFirstName(newContactNameEditText.getText().toString());
                contact.setLastName(newContactSurnameEditText.getText().toString());
                contact.setMobile(newContactMobileEditText.getText().toString());

                ContactsManager contactsManager = new ContactsManager();
                // The token is read again on every save and falls back to an empty string when
                // none is stored.
                SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String access_token = sp.getString("access_token", "");
                loadingDialog = Dialogs.loadingDialog(AddNewContactActivity.this);
                // Non-cancelable, so the screen stays blocked until contactUpdateCallback
                // dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                contactsManager.updateContactDetails(AddNewContactActivity.this, access_token, contact);
            }
        });

        addPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog("PHONE");
            }
        });

        addEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog("EMAIL");
            }
        });
    }

    /**
     * Only status 200 counts as success, and the confirm button of the success dialog runs
     * onBackPressed, which finishes the screen. Any other status shows the generic error and
     * leaves the form open with its data.
     */
    public void contactUpdateCallback(int status){
        //dismissing the loading dialog
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        switch (status) {
            case 200: //successful
                Dialogs.addNewContactSuccessful(this).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        onBackPressed();
                    }
                }).show();
                break;
            default: //generic error
                Dialogs.genericConnectionError(this);
                break;
        }

    }

    /**
     * Any type other than "PHONE" is handled as an email. Each call replaces the dialog field,
     * and every button in the dialog dismisses through that field.
     */
    private void showAddDialog(final String type){
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.add_phone_new_contact_dialog, null);

        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button okButton = view.findViewById(R.id.okButton);
        final EditText addItemEditText = view.findViewById(R.id.addItemEditText);
        final TextView titleText = view.findViewById(R.id.titleText);

        if(type.equals("PHONE")) {
            titleText.setText(getResources().getString(R.string.addPhoneNumber));
            addItemEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is ignored, but the dialog closes either way. Text made only of
                    // spaces is not empty, so it is added.
                    if(!addItemEditText.getText().toString().isEmpty()) {
                        phoneList.add(addItemEditText.getText().toString());
                        phoneAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });
        }else{
            titleText.setText(getResources().getString(R.string.addEmail));
            addItemEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!addItemEditText.getText().toString().isEmpty()) {
                        emailList.add(addItemEditText.getText().toString());
                        emailAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Both the toolbar arrow and the success dialog come here, so leaving always just finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
