/*
 * Loads one contact by the id in the "contactId" intent extra, shows it in editable fields and
 * saves edits back through ContactsManager. onCreate fires two requests, one for contact metadata
 * and one for the contact's details, under one loading dialog. Each reply comes back through its
 * callback, and a counter closes the dialog once both have arrived. The details reply fills the
 * fields and only then attaches the button listeners, so the call, mail and save buttons do
 * nothing until a contact exists. Saving copies the fields back into that same Contact, splitting
 * the multiline phone and email fields at line breaks, and contactUpdateCallback reports the
 * outcome.
 */
package gr.brivetia.beeasy.activities_contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.adapters.ContactDetailsRecyclerViewAdapter;
import gr.brivetia.beeasy.managers.ContactsManager;
import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.ContactsMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public class ContactDetailsActivity extends AppCompatActivity {

    private Toolbar contactDetailsToolbar;
    private EditText contactNameEditText,
                    contactSurnameEditText,
                    contactPhoneNumbersEditText,
                    contactMobileEditText,
                    contactEmailsEditText;
    private ImageButton contactCallImageButton,
                        contactDeleteImageButton,
                        contactSmsImageButton,
                        contactMailImageButton,
                        contactSaveImageButton;
    private RecyclerView contactCustomFieldsRecyclerView;
    private String contactId, search = "", customFields = "", token = "";
    /**
     * The number of replies, metadata and contact details, that must arrive before the loading
     * dialog closes.
     */
    private static final int TOTAL_ITEMS = 2;
    private int itemsDone = 0;
    /**
     * Shared by the initial load and by saves; each use replaces it with a new dialog.
     */
    public SweetAlertDialog loadingDialog;
    private ContactsMeta contactsMeta;
    /**
     * Set only from a non-null details reply. The button handlers and saveClicked read and change
     * this object.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        contactId = getIntent().getStringExtra("contactId");

        contactDetailsToolbar = findViewById(R.id.contactDetailsToolbar);
        contactDetailsToolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(contactDetailsToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        contactDetailsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        attachToXml();

        performApiCall();
    }

    public void performApiCall(){

        //showing loading dialog
        loadingDialog = Dialogs.loadingDialog(this);
        loadingDialog.setCancelable(false);
        if(!loadingDialog.isShowing())
            loadingDialog.show();

        final SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Stored in the token field for the two load calls; saveClicked reads the preference again
        // instead.
        token = sp.getString("access_token", "");

        //calling the api
        ContactsManager contactsManager = new ContactsManager();
        // Both requests start back to back, and the counter in itemDownloaded works no matter
        // which reply comes first.
        contactsManager.getContactsMeta(this, token);
        contactsManager.getContactDetails(this, token, contactId);
    }

    private void attachToXml(){
        contactCallImageButton = findViewById(R.id.contactCallImageButton);
        contactDeleteImageButton = findViewById(R.id.contactDeleteImageButton);
        contactSmsImageButton = findViewById(R.id.contactSmsImageButton);
        contactMailImageButton = findViewById(R.id.contactMailImageButton);
        contactSaveImageButton = findViewById(R.id.contactSaveImageButton);
        contactNameEditText = findViewById(R.id.contactNameEditText);
        contactSurnameEditText = findViewById(R.id.contactSurnameEditText);
        contactPhoneNumbersEditText = findViewById(R.id.contactPhoneNumbersEditText);
        contactMobileEditText = findViewById(R.id.contactMobileEditText);
        contactEmailsEditText = findViewById(R.id.contactEmailsEditText);
        contactCustomFieldsRecyclerView = findViewById(R.id.contactCustomFieldsRecyclerView);

        //disabled for now
        contactDeleteImageButton.setEnabled(false);
        contactSmsImageButton.setEnabled(false);
    }

    private void setTexts(){
        // The title shows a dash for a missing name. The edit fields hold the names as they are,
        // so that a save does not store the dash as a name.
        contactDetailsToolbar.setTitle(nullToDash(contact.getFirstName())+" "+nullToDash(contact.getLastName()));
        contactNameEditText.setText(contact.getFirstName());
        contactSurnameEditText.setText(contact.getLastName());
        StringBuilder phones = new StringBuilder();
        ArrayList<String> phoneList = contact.getPhones();
        if(phoneList != null) {
            // Joins the phones with line breaks and no trailing break, so ['210', '697'] becomes
            // '210\n697', the same format that saveClicked splits apart.
            for (int i = 0; i<phoneList.size(); i++)
            {
                phones.append(phoneList.get(i));
                if(i<phoneList.size()-1)
                    phones.append("\n");
            }
            contactPhoneNumbersEditText.setText(phones.toString());
        }
        // A missing mobile shows as a dash. saveClicked strips dashes from this field, so an
        // untouched dash is saved as an empty string.
        contactMobileEditText.setText(Utils.nullToDash(contact.getMobile()));
        StringBuilder emails = new StringBuilder();
        ArrayList<String> emailList = contact.getEmails();
        if(emailList != null) {
            for (int i = 0; i<emailList.size(); i++)
            {
                emails.append(emailList.get(i));
                if(i<emailList.size()-1)
                    emails.append("\n");
            }
            contactEmailsEditText.setText(emails.toString());
        }

        // The custom-field list is set up only when the contact has custom fields; otherwise the
        // recycler is left without an adapter.
        if(contact.getCustomFields() != null) {
            ContactDetailsRecyclerViewAdapter adapter = new ContactDetailsRecyclerViewAdapter(contact.getCustomFields(), this);
            contactCustomFieldsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            contactCustomFieldsRecyclerView.setAdapter(adapter);
        }
    }

    private void setListeners(){
        contactCallImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callClicked();
            }
        });
        contactMailImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailClicked();
            }
        });
        contactDeleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ContactDetailsActivity.this, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
        contactSmsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ContactDetailsActivity.this, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
        contactSaveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveClicked();
            }
        });
    }

    private void callClicked(){
        //pass the first phone number if there is one, else pass a dash
        if(contact.getPhones() != null && contact.getPhones().size() > 0){
            Utils.makePhonecall(this, contact.getPhones().get(0));
        }else{
            Utils.makePhonecall(this, nullToDash(null));
        }
    }

    private void emailClicked(){
        //pass the first email address if there is one, else pass a dash
        if(contact.getEmails() != null && contact.getEmails().size() > 0){
            Utils.sendEmail(this, contact.getEmails().get(0));
        }else{
            Utils.sendEmail(this, nullToDash(null));
        }
    }

    private void saveClicked(){
        //showing dialog
        loadingDialog = Dialogs.loadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        //  updating the contact from the editboxes

        contact.setFirstName(contactNameEditText.getText().toString());
        contact.setLastName(contactSurnameEditText.getText().toString());
        // Every dash is removed, so '69-1234-567' is saved as '691234567' and a lone '-'
        // placeholder becomes ''.
        contact.setMobile(contactMobileEditText.getText().toString().replaceAll(Pattern.quote("-"),""));

        //splitting the emails by line breaks
        String[] emails = null;
        try {
            // Pattern.quote makes the break a literal match. String.split drops trailing empty
            // pieces, so 'a@b\nc@d\n' gives two entries.
            emails = contactEmailsEditText.getText().toString().split(Pattern.quote("\n"));
        }catch (Exception e){

        }
        if(emails != null){
            // A field holding only line breaks, such as '\n\n', splits into zero entries, and then
            // the contact keeps its previous email list.
            if(emails.length > 0) {
                ArrayList<String> emailList = new ArrayList<>(Arrays.asList(emails));
                contact.setEmails(emailList);
            }
        }

        //splitting the phones by line breaks
        String[] phones = null;
        try {
            phones = contactPhoneNumbersEditText.getText().toString().split(Pattern.quote("\n"));
        }catch (Exception e){

        }
        if(phones != null){
            // Same rule as for emails: a field of only line breaks leaves the previous phone list
            // in place.
            if(phones.length > 0) {
                ArrayList<String> phonesList = new ArrayList<>(Arrays.asList(phones));
                contact.setPhones(phonesList);
            }
        }

        ContactsManager contactsManager = new ContactsManager();
        SharedPreferences sp = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String access_token = sp.getString("access_token", "");
        // The loading dialog stays up until contactUpdateCallback runs.
        contactsManager.updateContactDetails(this, access_token, contact);
    }

    public void contactsMetaCallback(ContactsMeta contactsMeta){
        // A null reply keeps any earlier metadata but still counts toward the two expected
        // replies.
        if(contactsMeta != null){
            this.contactsMeta = contactsMeta;
        }
        itemDownloaded();
    }

    /**
     * Returns null until a non-null metadata reply has arrived.
     */
    public ContactsMeta getContactsMeta() {
        return contactsMeta;
    }

    public void contactDetailsCallback(Contact contact){
        // Listeners are attached only once a contact exists, because each handler reads it. A null
        // reply leaves the fields empty and the buttons idle, but it still counts toward closing
        // the dialog.
        if(contact != null){
            this.contact = contact;

            setTexts();
            setListeners();
        }
        itemDownloaded();
    }

    /**
     * Unlike the new-contact screen, a successful save keeps this screen open. Any status other
     * than 200 shows the generic error.
     */
    public void contactUpdateCallback(int status){
        //dismissing the loading dialog
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        switch (status) {
            case 200: //successful
                Dialogs.updateSuccessful(this).show();
                break;
            default: //generic error
                Dialogs.genericConnectionError(this);
                break;
        }

    }

    /**
     * Counts finished load replies: the first makes itemsDone 1, and the second makes it 2, which
     * reaches TOTAL_ITEMS and dismisses the loading dialog.
     */
    private void itemDownloaded(){
        itemsDone++;
        if(itemsDone >= TOTAL_ITEMS)
            loadingDialog.dismiss();
    }

    /**
     * Delegates to Utils.nullToDash; used for the toolbar title and for the call or mail target
     * when there is none.
     */
    private String nullToDash(String value){
        return Utils.nullToDash(value);
    }
}
