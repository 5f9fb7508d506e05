package gr.brivetia.beeasy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import beeasy.stub.WebApiStub;

import com.google.firebase.provider.FirebaseInitProvider;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.models.LoginEntity;
import gr.brivetia.beeasy.models.Token;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What every test of the app shares: the stand-in web API in-process, the app's setting pointed at
 * it, Firebase started as the host starts it, and waiting on the main looper for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String EMAIL = "admin@beeasy.gr";
    public static final String PASSWORD = "admin123";

    protected WebApiStub api;

    @Before
    public void startApi() throws Exception {
        api = new WebApiStub(0);
        api.start();
        Utils.TAG_DATABASE_URL = api.url();
        Utils.FIRST_OPEN_OF_THE_DAY = true;
        MainPhonecallsFragment.search = MainPhonecallsFragment.from = MainPhonecallsFragment.to = "";
        MainPhonecallsFragment.clientid = MainPhonecallsFragment.calltypeid = MainPhonecallsFragment.callstatus = "";
        MainPhonecallsFragment.hasevents = MainPhonecallsFragment.customfields = "";
        MainPhonecallsFragment.cameFromFilterActivity = false;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "gr.brivetia.beeasy.firebaseinitprovider");
    }

    @After
    public void stopApi() {
        api.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until done holds, for 10 s at most, also when answers keep arriving
     * (a request that repeats itself without end fails the test rather than hanging it).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            while (!looper.isIdle() && System.currentTimeMillis() < end) looper.runOneTask();
            Thread.sleep(10);
        } while (!done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's stored session (LoginManager's "preferences"). */
    protected static SharedPreferences preferences() {
        return context().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** The app's own interface to the web API, for checking what it holds. */
    protected CallsInterface web() {
        return new Retrofit.Builder().baseUrl(api.url()).addConverterFactory(GsonConverterFactory.create())
                .build().create(CallsInterface.class);
    }

    /** Signs in through the web API and stores the session as LoginManager does. */
    protected Token signIn() throws Exception {
        Token token = web().login(new LoginEntity(EMAIL, PASSWORD)).execute().body();
        preferences().edit()
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken()).commit();
        return token;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /** The next activity that activity started, or null. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static SweetAlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
    }

    protected static boolean noDialogShowing() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /** Waits for a shown dialog whose title is title. */
    protected static void waitForDialog(String title) throws InterruptedException {
        waitFor(() -> dialog() != null && title.equals(dialog().getTitleText()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
