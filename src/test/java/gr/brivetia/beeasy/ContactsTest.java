/*
 * Robolectric tests for the contacts tab, the contact details screen and the new contact screen,
 * run against the test API. Server state is set up and checked through web(), using the bearer
 * header built from the signed-in token, and stored() reads a contact back after a save. The list
 * tests ask for the next page with an upward drag of synthetic touch events once the last row is
 * bound, and they count shown dialogs to count requests. The other tests fill fields, save, and
 * wait for the success or the error dialog. To force failing saves, one test stops the API, and
 * another uses an expired token and then points Utils.TAG_DATABASE_URL at a bare HttpServer.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.AddNewContactActivity;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.ContactsList.ContactsList;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** Jobs 10 (contacts list), 11 (contact details) and 12 (new contact), on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTest extends AppTest {

    /**
     * Set at the start of each test that reads or writes the server; the no-connection test leaves
     * it unset.
     */
    private String bearer;

    /**
     * Reads a contact straight from the server, so assertions check what a save stored.
     */
    private Contact stored(String id) throws Exception {
        return web().getContactDetails(bearer, id).execute().body();
    }

    /**
     * Waits until the holder is bound but does not scroll, so callers scroll first when the row
     * may be off screen.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Gives -1 while the list or its adapter is missing, so a wait for a count such as 10
        // keeps polling instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0; x and y are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A drag up on the list once its row last shows, as a finger asks for the next page. */
    private static void dragAtBottom(RecyclerView list, int last) throws InterruptedException {
        // Scroll to the last row and wait until it is bound; then down at y 600 and move and up at
        // y 300 make a 300-pixel upward drag past the end.
        list.scrollToPosition(last);
        row(list, last);
        touch(list, MotionEvent.ACTION_DOWN, 100, 600);
        touch(list, MotionEvent.ACTION_MOVE, 100, 300);
        touch(list, MotionEvent.ACTION_UP, 100, 300);
    }

    @Test
    public void contactsList_pagesSearchReloadAndRowButtons() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        // The contacts tab is chosen after both meta objects are in, and the first page has ten
        // rows.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 10);
        RecyclerView list = main.findViewById(R.id.contactsRecyclerView);

        // The next page at the bottom of the list.
        list.scrollToPosition(9);
        row(list, 9);
        touch(list, MotionEvent.ACTION_DOWN, 100, 600);
        touch(list, MotionEvent.ACTION_MOVE, 100, 300);
        touch(list, MotionEvent.ACTION_UP, 100, 300);
        // 12 contacts in all: ten on the first page and two on the second.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 12);

        AutoCompleteTextView search = main.findViewById(R.id.contactsSearchEditText);
        search.setText("Βλάχου");
        // IME_ACTION_DONE runs the search, which finds one contact.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 1);
        View found = row(main.findViewById(R.id.contactsRecyclerView), 0);
        assertEquals("Βασιλική Βλάχου", text(found, R.id.cRNTV));
        // The row's cRCL view opens the details screen with contactId "2", cRCIB dials the first
        // phone, and cRMIB starts ACTION_SENDTO with a mailto: URI.
        found.findViewById(R.id.cRCL).performClick();
        Intent details = next(main);
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("contactId"));
        found.findViewById(R.id.cRCIB).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2102222222", dial.getDataString());
        found.findViewById(R.id.cRMIB).performClick();
        Intent mail = next(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:vvlachou@example.gr", mail.getDataString());

        // The end icon reloads with the same search; clearing the search reloads the first page.
        Contact added = new Contact();
        // An id of "0" makes updateContactDetails add a new contact; a second Βλάχου now exists on
        // the server.
        added.setId("0");
        added.setFirstName("Άννα");
        added.setLastName("Βλάχου");
        assertEquals(200, web().updateContactDetails(bearer, added).execute().code());
        // An ACTION_UP at 1 pixel inside the right edge counts as a tap on the end icon, which
        // reruns the current search and finds two matches.
        touch(search, MotionEvent.ACTION_UP, search.getRight() - 1, 5);
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 2);
        search.setText("");
        // Clearing the text reloads the first page of the full list.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 10);
    }

    @Test
    public void contactsList_newSearchWhileAPageLoads_thenPagingEndsOnAnEmptyPage() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        // Eight more contacts are added on top of the twelve.
        for (int i = 13; i <= 20; i++) { // 20 contacts, two full pages
            Contact added = new Contact();
            added.setId("0");
            added.setFirstName("Επαφή " + i);
            assertEquals(200, web().updateContactDetails(bearer, added).execute().code());
        }
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 10);
        RecyclerView list = main.findViewById(R.id.contactsRecyclerView);

        // The old search's next page is still loading when the new search starts.
        dragAtBottom(list, 9);
        AutoCompleteTextView search = main.findViewById(R.id.contactsSearchEditText);
        search.setText("Βλάχου");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The sleep and the idle wait give the old page's answer time to arrive; if it were
        // appended to the search result, the count would rise above 1.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 1 && noDialogShowing());
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, rows(main, R.id.contactsRecyclerView));
        assertTrue(noDialogShowing());

        search.setText("");
        // The list is back to the full first page.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 10);
        dragAtBottom(list, 9);
        // The second page fills the list to 20 rows, two full pages.
        waitFor(() -> rows(main, R.id.contactsRecyclerView) == 20);
        // The dialog count before the third drag, the baseline for counting requests.
        int requests = ShadowDialog.getShownDialogs().size();
        dragAtBottom(list, 19);
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size()); // the page at offset 20,
        waitFor(() -> noDialogShowing()); // which is empty
        // After the empty page, a further drag asks for nothing.
        dragAtBottom(list, 19);
        waitFor(() -> true);
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(20, rows(main, R.id.contactsRecyclerView));
    }

    @Test
    public void contactDetails_showsEditsAndSaves() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        ContactDetailsActivity screen = start(ContactDetailsActivity.class, new Intent().putExtra("contactId", "2"));
        // The name field being filled and no dialog showing mark the contact as loaded.
        waitFor(() -> !text(screen, R.id.contactNameEditText).isEmpty() && dialog() == null);
        assertEquals("Βλάχου", text(screen, R.id.contactSurnameEditText));
        // The contact's two phones show one per line.
        assertEquals("2102222222\n2102222223", text(screen, R.id.contactPhoneNumbersEditText));
        assertEquals("6942222222", text(screen, R.id.contactMobileEditText));
        assertEquals("vvlachou@example.gr", text(screen, R.id.contactEmailsEditText));
        // The custom fields list shows each field's title and value; the first is checked.
        View field = row(screen.findViewById(R.id.contactCustomFieldsRecyclerView), 0);
        assertEquals("Επάγγελμα", text(field, R.id.cDRTTV));
        assertEquals("Λογίστρια", text(field, R.id.cDRBTV));
        screen.findViewById(R.id.contactCallImageButton).performClick();
        // The call button dials the first of the phones.
        assertEquals("tel:2102222222", next(screen).getDataString());
        screen.findViewById(R.id.contactMailImageButton).performClick();
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:vvlachou@example.gr", mail.getDataString());

        ((EditText) screen.findViewById(R.id.contactNameEditText)).setText("Βάσω");
        ((EditText) screen.findViewById(R.id.contactMobileEditText)).setText("694-222-9999");
        ((EditText) screen.findViewById(R.id.contactPhoneNumbersEditText)).setText("2109999999");
        ((EditText) screen.findViewById(R.id.contactEmailsEditText)).setText("a@example.gr\nb@example.gr");
        // The save strips the mobile's dashes (694-222-9999 is stored as 6942229999) and turns
        // each line of the e-mail field into one list entry; the untouched surname and custom
        // field keep their values.
        screen.findViewById(R.id.contactSaveImageButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!");
        Contact saved = stored("2");
        assertEquals("Βάσω", saved.getFirstName());
        assertEquals("Βλάχου", saved.getLastName());
        assertEquals("6942229999", saved.getMobile());
        assertEquals(Arrays.asList("2109999999"), saved.getPhones());
        assertEquals(Arrays.asList("a@example.gr", "b@example.gr"), saved.getEmails());
        assertEquals("Λογίστρια", saved.getCustomFields().get(0).getValue());
    }

    @Test
    public void contactDetails_missingSurname_staysMissingAfterASave() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        // A contact with only a first name is added, and it becomes id 13.
        Contact added = new Contact();
        added.setId("0");
        added.setFirstName("Άννα");
        assertEquals(200, web().updateContactDetails(bearer, added).execute().code());
        ContactDetailsActivity screen = start(ContactDetailsActivity.class, new Intent().putExtra("contactId", "13"));
        waitFor(() -> !text(screen, R.id.contactNameEditText).isEmpty() && dialog() == null);
        // A missing surname shows as empty text, and it is still empty on the server after a save
        // that changed only the mobile.
        assertEquals("", text(screen, R.id.contactSurnameEditText));
        ((EditText) screen.findViewById(R.id.contactMobileEditText)).setText("6940000013");
        screen.findViewById(R.id.contactSaveImageButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!");
        assertEquals("", stored("13").getLastName());
        assertEquals("6940000013", stored("13").getMobile());
    }

    @Test
    public void contactDetails_saveWithoutConnection_showsErrorDialog() throws Exception {
        signIn();
        ContactDetailsActivity screen = start(ContactDetailsActivity.class, new Intent().putExtra("contactId", "2"));
        waitFor(() -> !text(screen, R.id.contactNameEditText).isEmpty() && dialog() == null);
        // With the test API stopped, the save cannot connect and must show the connection error
        // dialog.
        api.stop();
        screen.findViewById(R.id.contactSaveImageButton).performClick();
        waitForDialog("Σφάλμα σύνδεσης");
    }

    @Test
    public void newContact_itemsAddedAndRemoved_createsContactAndCloses() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        AddNewContactActivity screen = start(AddNewContactActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.newContactNameEditText)).setText("Χρήστος");
        ((EditText) screen.findViewById(R.id.newContactSurnameEditText)).setText("Χριστάκης");
        ((EditText) screen.findViewById(R.id.newContactMobileEditText)).setText("6940000013");
        // The second phone is added only to be deleted below.
        add(screen, R.id.addPhoneText, "2100000013");
        add(screen, R.id.addPhoneText, "2100000099");
        // add returns the input type of the dialog's field; for the e-mail add text, that is text
        // with the e-mail address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                add(screen, R.id.addEmailText, "xristos@example.gr"));
        RecyclerView phones = screen.findViewById(R.id.addPhoneRecycler);
        assertEquals("2100000099", text(row(phones, 1), R.id.newItem));
        // Deleting row 1 leaves one phone in the list.
        row(phones, 1).findViewById(R.id.deleteButton).performClick();
        waitFor(() -> rows(screen, R.id.addPhoneRecycler) == 1);

        screen.findViewById(R.id.newContactSaveButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!");
        // The success dialog also carries the creation message as its content text.
        assertEquals("Η επαφή δημιουργήθηκε με επιτυχία", dialog().getContentText());
        // A search by surname finds exactly one contact, with id 13.
        ContactsList list = web().getContactsList(bearer, "0", "10", "Χριστάκης", null).execute().body();
        assertEquals(1, list.getData().size());
        assertEquals("13", list.getData().get(0).getId());
        Contact saved = stored("13");
        assertEquals("Χρήστος", saved.getFirstName());
        assertEquals("6940000013", saved.getMobile());
        // Only the kept phone is stored; the deleted one never reaches the server.
        assertEquals(Arrays.asList("2100000013"), saved.getPhones());
        assertEquals(Arrays.asList("xristos@example.gr"), saved.getEmails());

        // Confirming the success dialog finishes the screen.
        dialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newContact_rejectedAccessTokenOrErrorStatus_showsErrorAndStaysOpen() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        // An access token the server does not accept makes the save fail: the loading dialog must
        // close, the screen stays open and no contact is created.
        preferences().edit().putString("access_token", "expired").commit();
        AddNewContactActivity screen = start(AddNewContactActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.newContactNameEditText)).setText("Χρήστος");
        screen.findViewById(R.id.newContactSaveButton).performClick();
        waitForDialog("Σφάλμα σύνδεσης");
        assertFalse(screen.loadingDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(0, web().getContactsList(bearer, "0", "10", "Χρήστος", null).execute().body().getData().size());

        dialog().dismiss();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers 404
        failing.start();
        // With the app's base URL pointed at the bare server, the save gets a 404 and ends in the
        // same connection error dialog.
        Utils.TAG_DATABASE_URL = "http://127.0.0.1:" + failing.getAddress().getPort();
        screen.findViewById(R.id.newContactSaveButton).performClick();
        waitForDialog("Σφάλμα σύνδεσης");
        failing.stop(0);
        assertFalse(screen.isFinishing());
    }

    /** Adds one phone or e-mail through the small dialog that the add text opens; its field's input type. */
    private static int add(Activity screen, int addText, String value) throws Exception {
        // The add text opens a small dialog; the value is typed and OK clicked, and the helper
        // waits until the dialog closes before reading the field's input type.
        screen.findViewById(addText).performClick();
        waitFor(() -> true);
        Dialog small = ShadowDialog.getLatestDialog();
        EditText field = small.findViewById(R.id.addItemEditText);
        field.setText(value);
        small.findViewById(R.id.okButton).performClick();
        waitFor(() -> !small.isShowing());
        return field.getInputType();
    }
}
