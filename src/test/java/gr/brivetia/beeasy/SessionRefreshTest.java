/*
 * Tests how the app recovers from a 401. A stored access token of expired is rejected by the
 * server, so the app must refresh, store new tokens and repeat the failed load. This must work
 * whether one load fails alone or all the main screen loads fail together. A refresh token the
 * server does not know must instead clear both tokens and lead from the splash screen to login.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.activities_primary.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3, session refresh on a 401. */
public class SessionRefreshTest extends AppTest {

    @Test
    public void sessionRefresh_rejectedAccessToken_refreshesAndRepeatsContactsLoad() throws Exception {
        // The refresh token from sign-in is kept so the test can show that the refresh replaced
        // it.
        String refresh = signIn().getRefreshToken();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        MainActivity main = start(MainActivity.class, next(splash));
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null);
        // The token is broken only after the first loads succeed, so only the contacts load meets
        // the 401.
        preferences().edit().putString("access_token", "expired").commit();

        main.findViewById(R.id.navigation_contacts).performClick();
        // Waits until the contacts list adapter holds 10 rows, which only the repeated load after
        // the refresh can supply.
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.contactsRecyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 10;
        });
        // Both tokens must have changed: the access token is no longer expired and the refresh
        // token differs from the one issued at sign-in.
        assertNotEquals("expired", preferences().getString("access_token", null));
        assertNotEquals(refresh, preferences().getString("refresh_token", null));
    }

    @Test
    public void sessionRefresh_mainScreenLoadsRejectedTogether_eachRefreshesAndAllLoad() throws Exception {
        signIn();
        // The token is broken before the activity starts, so every first load is sent with it.
        preferences().edit().putString("access_token", "expired").commit();
        // Started without running its looper to the end, so that a load repeating without end fails the wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("profile", "{}")).create().start().resume().get();
        RecyclerView calls = main.findViewById(R.id.phonecallsRecyclerView);
        // All three loads and the calls list must finish, which requires each of them to get past
        // its 401.
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null && main.getContactsAll() != null
                && calls.getAdapter() != null && calls.getAdapter().getItemCount() == 10);
        String access = preferences().getString("access_token", null);
        // After the concurrent refreshes, the access and refresh tokens left in storage must both
        // still be accepted by the server.
        assertEquals(200, web().getProfile("Bearer " + access).execute().code());
        assertEquals(200, web().refresh("Bearer " + preferences().getString("refresh_token", null)).execute().code());
    }

    @Test
    public void sessionRefresh_refusedRefresh_clearsSessionAndOpensLogin() throws Exception {
        // Neither token is valid, so the splash screen's request gets a 401 and its refresh is
        // then refused.
        preferences().edit().putString("access_token", "expired").putString("refresh_token", "unknown").commit();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        // The splash screen opens login and leaves both stored tokens cleared.
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(preferences().getString("access_token", null));
        assertNull(preferences().getString("refresh_token", null));
    }
}
