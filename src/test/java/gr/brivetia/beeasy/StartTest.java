/*
 * Checks where SplashActivity sends the user. With a stored session it must open MainActivity with
 * the call_id and profile extras, and MainActivity must then load both calls and events metadata.
 * Without a session it must open LoginActivity at once, carrying call_id. With a replaced access
 * token it must still reach MainActivity and end with a different refresh token.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.activities_primary.SplashActivity;

import org.junit.Test;

/** Job 1, the start. */
public class StartTest extends AppTest {

    @Test
    public void start_withStoredSession_opensMainScreenWithProfileAndCallId() throws Exception {
        signIn();
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("call_id", "7"));
        waitFor(() -> splash.isFinishing());
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7", main.getStringExtra("call_id"));
        assertNotNull(main.getStringExtra("profile"));
        MainActivity activity = start(MainActivity.class, main);
        waitFor(() -> activity.getCallsMeta() != null && activity.getEventsMeta() != null);
    }

    @Test
    public void start_withoutSession_opensLoginCarryingCallId() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("call_id", "7"));
        // There is no wait here: without a session the splash is already finishing when start
        // returns, so this path sends no request.
        assertTrue(splash.isFinishing());
        Intent login = next(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("7", login.getStringExtra("call_id"));
    }

    @Test
    public void start_rejectedAccessToken_refreshesSessionAndOpensMainScreen() throws Exception {
        // The refresh token from signIn is kept to compare against the stored one after the splash
        // runs.
        String refresh = signIn().getRefreshToken();
        // commit writes synchronously, so the replaced token is in place before the splash reads
        // it.
        preferences().edit()
                .putString("access_token", "expired").commit();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        // A changed stored refresh token shows that the splash obtained and saved a new token pair
        // rather than keeping the old session.
        assertNotEquals(refresh, preferences()
                .getString("refresh_token", null));
    }
}
