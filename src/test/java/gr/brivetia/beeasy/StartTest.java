package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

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
}
