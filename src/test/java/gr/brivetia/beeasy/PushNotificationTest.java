/*
 * Tests the push notification for a new call in three sessions: signed in, signed in with a
 * rejected access token, and signed out. receivePushForCall5 gives MyFirebaseMessagingService a
 * data message carrying call_id 5, reads the notification posted with id 1 and returns the intent
 * saved in its content PendingIntent. showsCall5 starts that intent's details screen and checks
 * the call's number. When signed out, the intent targets LoginActivity, and the call id has to
 * survive login and the main screen before the details open.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import gr.brivetia.beeasy.Utils.MyFirebaseMessagingService;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 16, the push notification of a new call. */
public class PushNotificationTest extends AppTest {

    /** Hands the service a message for call 5; returns what tapping the posted notification opens. */
    private static Intent receivePushForCall5() {
        // setupService runs the service through its creation before the message is delivered by a
        // direct call.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x@fcm").addData("call_id", "5").build());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1 and expected on channel 101.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Νέα Κλήση", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("101", notification.getChannelId());
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("5", tap.getStringExtra("call_id"));
        return tap;
    }

    /** Opens the call's details as the notification's intent asks and waits for call 5's number. */
    private static void showsCall5(Intent details) throws Exception {
        assertEquals(PhonecallDetailsActivity.class.getName(), details.getComponent().getClassName());
        PhonecallDetailsActivity activity = start(PhonecallDetailsActivity.class, details);
        // Waits until the number view is present before reading it.
        waitFor(() -> activity.findViewById(R.id.phonecallDetailsIdTextView) != null);
        assertEquals("6945555555", text(activity, R.id.phonecallDetailsIdTextView));
    }

    @Test
    public void push_signedIn_notificationOpensCallDetails() throws Exception {
        signIn();
        showsCall5(receivePushForCall5());
    }

    @Test
    public void push_expiredAccessToken_bothLoadsRefreshAndNoLoadingDialogStays() throws Exception {
        signIn();
        // The overwritten access token is rejected by the server, so both loads of the details
        // screen have to refresh before they succeed.
        preferences().edit().putString("access_token", "expired").commit();
        // setClass points the tapped intent at the details screen. Create, start and resume are
        // run one by one, and visible is called only after the pager has its adapter.
        ActivityController<PhonecallDetailsActivity> opened = Robolectric.buildActivity(PhonecallDetailsActivity.class,
                receivePushForCall5().setClass(context(), PhonecallDetailsActivity.class)).create().start().resume();
        waitFor(() -> ((ViewPager) opened.get().findViewById(R.id.phonecallDetailsViewPager)).getAdapter() != null);
        opened.visible();
        assertEquals("6945555555", text(opened.get(), R.id.phonecallDetailsIdTextView));
        // No loading dialog may stay showing after the refreshed loads.
        assertTrue(noDialogShowing());
    }

    @Test
    public void push_signedOut_callIdTravelsThroughLoginAndMainScreenToDetails() throws Exception {
        Intent tap = receivePushForCall5();
        // When signed out, the notification leads to login, with the call id still among the
        // extras.
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, tap);
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> login.isFinishing());

        MainActivity main = start(MainActivity.class, next(login));
        // A one-element array lets the lambda keep the intent that next returns while waiting.
        Intent[] details = new Intent[1];
        waitFor(() -> (details[0] = next(main)) != null);
        assertEquals("yes", details[0].getStringExtra("cameFromNotification"));
        assertEquals("5", details[0].getStringExtra("call_id"));
        showsCall5(details[0]);
    }
}
