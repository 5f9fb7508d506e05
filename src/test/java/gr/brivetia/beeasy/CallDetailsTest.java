/*
 * Robolectric tests for PhonecallDetailsActivity, run against the test API. Before each test,
 * openCall1 signs in and builds a separate Retrofit CallsInterface client to the same server. It
 * fetches the calls meta and turns it back into JSON text for the calls_meta extra, as a list row
 * passes it. The tests read the shown fields, change and save the call, and then read the stored
 * call back through that client, so they check what reached the server and not only what the
 * screen shows. The action buttons are checked through the Intents they start; other tests cover
 * meta without users, a call with no linked contact, and the notes and history tabs.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_phonecalls.SendNotificationActivity;
import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Job 7, a call's details, and job 8, its notes and history tabs. */
public class CallDetailsTest extends AppTest {
    /**
     * A client kept apart from the activity's own, used to read the server state that the
     * assertions compare against.
     */
    private CallsInterface web;
    /**
     * The Authorization value, "Bearer " plus the signed-in access token; every call on web needs
     * it.
     */
    private String bearer;
    /**
     * The calls meta as JSON text, the form the calls_meta extra takes.
     */
    private String meta;
    /**
     * The screen under test; some tests replace it with one started from different extras.
     */
    private PhonecallDetailsActivity details;

    /** Opens call 1 as a row of the calls list does: the row's call and the calls meta. */
    @Before
    public void openCall1() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        // The Gson converter lets body() turn the JSON replies into the model classes used by the
        // assertions.
        web = new Retrofit.Builder().baseUrl(api.url()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(CallsInterface.class);
        meta = new Gson().toJson(web.getCallsMeta(bearer).execute().body());
        // The phonecall extra holds only the id and the contact name; the other fields asserted
        // below must come from the screen's own load of call 1.
        details = start(PhonecallDetailsActivity.class, new Intent()
                .putExtra("phonecall", "{\"id\":\"1\",\"contact\":\"Αλέξανδρος Αθανασίου\"}").putExtra("calls_meta", meta));
        ViewPager pager = details.findViewById(R.id.phonecallDetailsViewPager);
        // A set pager adapter marks that the call has loaded and the tabs are built.
        waitFor(() -> pager.getAdapter() != null);
    }

    private Intent click(int button) throws InterruptedException {
        details.findViewById(button).performClick();
        // A lambda can capture only effectively final locals, so the one-element array carries the
        // Intent out of the polled condition; the poll repeats until next(details) returns one.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = next(details)) != null);
        return next[0];
    }

    @Test
    public void callDetails_showsTheCall_saveStoresIt_buttonsOpenTheirScreens() throws Exception {
        assertEquals("01-12-2026 09:15", text(details, R.id.phonecallDetailsDateTextView));
        assertEquals("2310111111", text(details, R.id.phonecallDetailsIdTextView));
        assertEquals("Γιώργος Παπαδόπουλος", text(details, R.id.phonecallDetailsOperatorTextView));
        assertEquals("Αλέξανδρος Αθανασίου\n2310111111\nalex@example.gr", text(details, R.id.phonecallDetailsNameInfoTextView));
        assertEquals("Ζητά πληροφορίες για το νέο πακέτο.", text(details, R.id.phonecallDetailsMessageTextView));
        assertEquals("01-12-2026 10:02", text(details, R.id.phonecallDetailsEmailTextView));
        assertEquals("-", text(details, R.id.phonecallDetailsSmsTextView));
        assertEquals("2", text(details, R.id.phonecallDetailsValue12EditText));
        // The spinners show the loaded call type and partner by their labels.
        assertEquals("Πληροφορίες", ((Spinner) details.findViewById(R.id.phonecallDetailsCallTypeSpinner)).getSelectedItem());
        Spinner partner = details.findViewById(R.id.phonecallDetailsPartnerSpinner);
        assertEquals("Μαρία Νικολάου", partner.getSelectedItem());
        Switch completed = details.findViewById(R.id.phonecallDetailsCompletedSwitch);
        assertTrue(completed.isChecked());
        // The extra fields list has two rows for this call.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.phonecallDetailsExtraFieldsRecy)).getAdapter().getItemCount());

        completed.setChecked(false);
        partner.setSelection(3); // Κώστας Ιωάννου, user 3
        details.findViewById(R.id.phonecallDetailsSaveButton).performClick();
        // The success dialog marks the end of the save, and only after it is the server read back.
        waitForDialog("Ενημέρωση επιτυχής!");
        CallsDetails stored = web.getCallsDetails(bearer, "1").execute().body();
        // Responded comes back as the string "false", and the partner chosen at position 3 is
        // stored as both the client id and the responder, 3 each time.
        assertEquals("false", stored.getResponded());
        assertEquals("3", stored.getClient().getId());
        assertEquals("3", stored.getResponder());

        // ACTION_DIAL with a tel: URI of the caller's number opens the dialer without placing the
        // call.
        Intent dial = click(R.id.phonecallCallImageButton);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2310111111", dial.getDataString());
        Intent contact = click(R.id.phonecallDetailsInfoImageButton);
        assertEquals(ContactDetailsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("1", contact.getStringExtra("contactId"));
        // The appointment Intent carries the call id, the contact name and the events meta as
        // text; of the meta, the test checks only that it names the event type Συνάντηση.
        Intent appointment = click(R.id.phonecallDetailsCreateAppointmentButton);
        assertEquals(NewAppointmentActivity.class.getName(), appointment.getComponent().getClassName());
        assertEquals("1", appointment.getStringExtra("callID"));
        assertEquals("Αλέξανδρος Αθανασίου", appointment.getStringExtra("contactName"));
        assertTrue(appointment.getStringExtra("eventsMeta").contains("Συνάντηση"));
        Intent notification = click(R.id.phonecallDetailsCreateNotificationButton);
        assertEquals(SendNotificationActivity.class.getName(), notification.getComponent().getClassName());
        assertEquals("1", notification.getStringExtra("call_id"));
    }

    @Test
    public void callDetails_metaWithoutUsers_saveStillStoresTheCall() throws Exception {
        // A copy of the shared meta with its users member removed; the screen must still load, and
        // the save must still store the change.
        JsonObject noUsers = JsonParser.parseString(meta).getAsJsonObject();
        noUsers.remove("users");
        details = start(PhonecallDetailsActivity.class, new Intent()
                .putExtra("phonecall", "{\"id\":\"1\"}").putExtra("calls_meta", noUsers.toString()));
        waitFor(() -> ((ViewPager) details.findViewById(R.id.phonecallDetailsViewPager)).getAdapter() != null);
        ((Switch) details.findViewById(R.id.phonecallDetailsCompletedSwitch)).setChecked(false);
        details.findViewById(R.id.phonecallDetailsSaveButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!");
        assertEquals("false", web.getCallsDetails(bearer, "1").execute().body().getResponded());
    }

    @Test
    public void callDetails_numberNoContactHolds_infoButtonSaysSo() throws Exception {
        // Call 15 comes from a number that no contact holds, so the name area stays empty.
        details = start(PhonecallDetailsActivity.class, new Intent()
                .putExtra("phonecall", "{\"id\":\"15\"}").putExtra("calls_meta", meta));
        waitFor(() -> ((ViewPager) details.findViewById(R.id.phonecallDetailsViewPager)).getAdapter() != null);
        assertEquals("6970000015", text(details, R.id.phonecallDetailsIdTextView));
        assertEquals("", text(details, R.id.phonecallDetailsNameInfoTextView));
        // With no linked contact, the info button shows a toast and starts nothing, so
        // next(details) is null.
        details.findViewById(R.id.phonecallDetailsInfoImageButton).performClick();
        assertEquals("Δεν υπάρχει συνδεδεμένη επαφή", ShadowToast.getTextOfLatestToast());
        assertNull(next(details));
    }

    @Test
    public void notesAndHistoryTabs_showTheirRows() throws Exception {
        TabLayout tabs = details.findViewById(R.id.phonecallDetailsTabLayout);
        // There are three tabs: the call's data, notes and history, in that order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Στοιχεία κλήσης", tabs.getTabAt(0).getText());
        assertEquals("Σημειώσεις", tabs.getTabAt(1).getText());
        assertEquals("Ιστορικό", tabs.getTabAt(2).getText());

        tabs.getTabAt(1).select();
        // An always-true wait, used as a pause so the selected tab's page is in place before its
        // list is read.
        waitFor(() -> true);
        RecyclerView notes = details.findViewById(R.id.notesRecyclerView);
        assertEquals(2, notes.getAdapter().getItemCount());
        // getChildAt reads the laid-out rows, which at the top of a fresh list are positions 0 and
        // 1.
        assertEquals("Αλέξανδρος Αθανασίου", text(notes.getChildAt(0), R.id.pNRNTV));
        assertEquals("01:10", text(notes.getChildAt(1), R.id.pNRTTV));

        tabs.getTabAt(2).select();
        waitFor(() -> true);
        RecyclerView history = details.findViewById(R.id.phonecallDetailsHistoryRecyclerView);
        // The history tab lists five rows; the first row's name and time are checked.
        assertEquals(5, history.getAdapter().getItemCount());
        assertEquals("Mike1", text(history.getChildAt(0), R.id.pHRNTV));
        assertEquals("09:09", text(history.getChildAt(0), R.id.pHRTTV));
    }
}
