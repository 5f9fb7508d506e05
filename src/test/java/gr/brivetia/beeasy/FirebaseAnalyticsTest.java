/*
 * Checks that when the details load for an unknown call id fails, the app logs exactly one
 * Analytics event named Error and the details screen ends its loading without filling the pager.
 * RecordedAnalytics replaces FirebaseAnalytics.logEvent through a Robolectric shadow and keeps
 * each Error bundle in a static list, so the test clears that list first and reads it only after
 * the loading dialog is gone.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Firebase: a manager's error answer is reported to Analytics and still reaches the screen. */
@Config(shadows = FirebaseAnalyticsTest.RecordedAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class FirebaseAnalyticsTest extends AppTest {

    /** Records the events the app logs. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordedAnalytics {
        /**
         * Static so the test can read it without holding the shadow instance; it is shared across
         * tests, so each test must clear it before use.
         */
        static final List<Bundle> errors = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Only Error events are kept and other event names are dropped, so the count checked
            // below ignores any other logging.
            if (name.equals("Error")) {
                errors.add(params);
            }
        }
    }

    @Test
    public void firebase_unknownCall_logsErrorEventAndEndsLoading() throws Exception {
        RecordedAnalytics.errors.clear();
        signIn();
        PhonecallDetailsActivity activity = start(PhonecallDetailsActivity.class, new Intent().putExtra("call_id", "999"));
        // The loading dialog field turning null marks that the failed load has been handled.
        waitFor(() -> activity.loadingDialog == null);
        assertEquals(1, RecordedAnalytics.errors.size());
        // ErrorReport names the failing request and ErrorType carries the HTTP status returned for
        // call 999.
        assertEquals("getCallsDetails : code", RecordedAnalytics.errors.get(0).getString("ErrorReport"));
        assertEquals("404", RecordedAnalytics.errors.get(0).getString("ErrorType"));
        assertNull(((ViewPager) activity.findViewById(R.id.phonecallDetailsViewPager)).getAdapter());
    }
}
