/*
 * Drives LoginActivity through the helpers of AppTest: login fills the e-mail and password fields
 * and clicks the button, and each test then checks the stored access token, the Intent that next
 * gives and the dialog on screen. Right credentials must lead to MainActivity with a profile
 * extra. Empty or wrong ones must only show dialogs and store no token. The two text links must
 * launch view intents.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 2, sign in on LoginActivity. */
public class SignInTest extends AppTest {

    /**
     * Each call goes through start with a new Intent, so the second login in the empty-or-wrong
     * test runs on its own screen.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPasswordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    private static String storedAccessToken() {
        // The null default makes a missing "access_token" key read as no stored session, which is
        // what assertNull relies on.
        return preferences().getString("access_token", null);
    }

    @Test
    public void signIn_rightCredentials_storesTokensAndOpensMainScreenWithProfile() throws Exception {
        LoginActivity activity = login(EMAIL, PASSWORD);
        // The token and the next Intent are only read once the activity is finishing, since both
        // depend on the sign-in having completed.
        waitFor(() -> activity.isFinishing());
        assertNotNull(storedAccessToken());
        Intent main = next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("profile").contains("Παπαδόπουλος"));
    }

    @Test
    public void signIn_emptyOrWrongCredentials_showDialogsAndStoreNoSession() throws Exception {
        login(EMAIL, "");
        waitFor(() -> true);
        assertEquals("Βεβαιωθείτε οτι έχετε συμπληρώσει το e-mail και τον κωδικό σας", dialog().getContentText());
        // Only that dialog was shown: no loading dialog, so no request was sent.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        login(EMAIL, "wrong");
        // The wrong-password dialog can only follow the answer to the request, so the wait names
        // that dialog's text before the token is checked.
        waitFor(() -> dialog() != null && "Λάθος e-mail ή κωδικός".equals(dialog().getContentText()));
        assertNull(storedAccessToken());
    }

    @Test
    public void signIn_forgotPasswordAndSignUp_openWebPages() {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        activity.findViewById(R.id.loginForgotPasswordTextView).performClick();
        Intent forgot = next(activity);
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals("https://calls.vendor.example/home/resetpass", forgot.getDataString());
        // The sign-up link is checked by host only, while the forgot-password link is checked by
        // its exact address.
        activity.findViewById(R.id.signUpButton).performClick();
        Intent signUp = next(activity);
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("www.vendor.example", signUp.getData().getHost());
    }
}
