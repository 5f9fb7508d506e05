/*
 * Tests the More tab: its about-us dialog, the rows that open web pages, the notification settings
 * row and logout. moreTab goes through the splash screen into MainActivity, waits for call and
 * event meta data and clicks the More navigation item. It then waits until the logout row exists,
 * which is the sign that the tab's view is shown. Each test signs in before calling it.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.activities_primary.SplashActivity;
import gr.brivetia.beeasy.models.Token;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Job 15, the More tab of MainActivity. */
public class MoreTest extends AppTest {

    private MainActivity moreTab() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> splash.isFinishing());
        MainActivity main = start(MainActivity.class, next(splash));
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null);
        main.findViewById(R.id.navigation_more).performClick();
        waitFor(() -> main.findViewById(R.id.logoutLayout) != null);
        return main;
    }

    /**
     * Clicks a row and returns the address of the ACTION_VIEW intent it starts, failing on any
     * other action.
     */
    private static String clickAndGetPage(MainActivity main, int row) {
        main.findViewById(row).performClick();
        Intent page = next(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    @Test
    public void more_aboutUsPagesAndNotificationSettings() throws Exception {
        signIn();
        MainActivity main = moreTab();
        assertEquals("Περισσότερα", text(main, R.id.toolbarTitle));

        main.findViewById(R.id.aboutusLayout).performClick();
        waitForDialog("Σχετικά με το BeEasy");

        // Only prefixes are checked for the contact and privacy pages, while the web app address
        // is compared in full, percent-encoded query included.
        assertTrue(clickAndGetPage(main, R.id.contactLayout).startsWith("https://www.vendor.example/"));
        assertTrue(clickAndGetPage(main, R.id.privacyLayout).startsWith("https://www.vendor.example/%CE%BF"));
        assertEquals("https://webapp.vendor.example/home/login?ReturnUrl=%2F", clickAndGetPage(main, R.id.webApp));

        main.findViewById(R.id.notificationsLayout).performClick();
        Intent settings = next(main);
        // The settings intent carries the app package so the system opens this app's own
        // notification page.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("gr.brivetia.beeasy", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void more_logout_endsSessionAndShowsLoginWithLogoutDialog() throws Exception {
        // The token is kept so its access token can be tried against the server after logout.
        Token token = signIn();
        MainActivity main = moreTab();

        main.findViewById(R.id.logoutLayout).performClick();
        // Logout finishes the main screen, and by then the stored access token must be gone.
        waitFor(() -> main.isFinishing());
        assertNull(preferences().getString("access_token", null));
        // The server ended the session: the old token is refused.
        CallsInterface service = new Retrofit.Builder().baseUrl(api.url())
                .addConverterFactory(GsonConverterFactory.create()).build().create(CallsInterface.class);
        // A separate Retrofit client calls the test server directly with the old token, without
        // going through the app's stored session.
        assertEquals(401, service.getProfile("Bearer " + token.getAccessToken()).execute().code());

        // Logout starts the login screen, which then shows its logout success dialog.
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        start(LoginActivity.class, login);
        waitForDialog("Αποσύνδεση επιτυχής!");
    }
}
