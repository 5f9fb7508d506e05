/*
 * Tests the screen that sends an e-mail or SMS about call 3 to the chosen operator and to optional
 * extra recipients. openForCall3 signs in, keeps a bearer header and a Retrofit client for reading
 * call 3 back from the server, starts the screen and waits until the operator spinner has its
 * adapter. After each send, the tests read the call's lastemail and lastsms fields to see which
 * channel the server recorded.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.activities_phonecalls.SendNotificationActivity;
import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;

import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Job 9, sending a notification about a call, with and without other recipients. */
public class SendNotificationTest extends AppTest {
    private CallsInterface web;
    private String bearer;
    private SendNotificationActivity screen;
    private Spinner operator;

    /** The screen as the call details' notification button opens it, for call 3 (no e-mail or SMS sent yet). */
    @Before
    public void openForCall3() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        web = new Retrofit.Builder().baseUrl(api.url()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(CallsInterface.class);
        screen = start(SendNotificationActivity.class, new Intent().putExtra("call_id", "3"));
        operator = screen.findViewById(R.id.operatorSpinner);
        waitFor(() -> operator.getAdapter() != null);
    }

    /**
     * Reads call 3 straight from the server, bypassing the screen.
     */
    private CallsDetails call3() throws Exception {
        return web.getCallsDetails(bearer, "3").execute().body();
    }

    @Test
    public void sendNotification_prefilled_emailToOperatorAndOthers_successThenErrorWhenRefused() throws Exception {
        // Three operators are listed and the first one is preselected. The message is prefilled
        // with the call's caller, phone number and date.
        assertEquals(3, operator.getCount());
        assertEquals("Γιώργος Παπαδόπουλος", operator.getSelectedItem().toString());
        assertTrue(text(screen, R.id.messageEditText).startsWith(
                "Κλήση από: Γεώργιος Γεωργίου\nΤηλέφωνο: 2103333333\nΗμερομηνία: 03-12-2026 11:45"));

        ((EditText) screen.findViewById(R.id.emailsAndPhonesEditText)).setText("a@example.gr,6900000000");
        // The extra recipients are comma-separated and mix an e-mail address with a phone number.
        screen.findViewById(R.id.sendEmailButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!");
        // An e-mail send sets only lastemail, so lastsms must stay null.
        assertNotNull(call3().getLastemail());
        assertNull(call3().getLastsms());

        // With the server stopped, the second send cannot connect and must show the connection
        // error dialog.
        api.stop();
        screen.findViewById(R.id.sendEmailButton).performClick();
        waitForDialog("Σφάλμα σύνδεσης");
    }

    @Test
    public void sendNotification_smsWithoutOtherRecipients_goesToTheOperatorAlone() throws Exception {
        // The second operator is chosen, with the extra recipients field left empty.
        operator.setSelection(1); // Μαρία Νικολάου
        screen.findViewById(R.id.sendSMSButton).performClick();
        waitForDialog("Ενημέρωση επιτυχής!"); // the stand-in refuses a notification with no recipient at all
        // An SMS send sets only lastsms, so lastemail must stay null.
        assertNotNull(call3().getLastsms());
        assertNull(call3().getLastemail());
    }
}
