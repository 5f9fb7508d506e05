/*
 * Signs the user in and opens the main screen. loginClicked checks that both fields are filled,
 * shows a non-cancelable loading dialog and hands the credentials to LoginManager, with this
 * activity as context. verifiedLogin and profileCallback are public entry points for the two
 * results. A verified login leads to getProfile, which reads the stored access token and asks
 * ProfileManager for the profile. profileCallback then closes the dialog and either starts
 * MainActivity with the profile as JSON, forwarding any notification call id, or shows a
 * connection error.
 */
package gr.brivetia.beeasy.activities_primary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.managers.LoginManager;
import gr.brivetia.beeasy.managers.ProfileManager;
import gr.brivetia.beeasy.models.LoginEntity;
import gr.brivetia.beeasy.models.Profile;

public class LoginActivity extends AppCompatActivity {

    private Button                      loginBtn;
    private Button                      signUpBtn;
    private EditText                    loginEmailEditText;
    private EditText                    loginPasswordEditText;
    private TextView                    loginForgotPasswordTextView;
    private ConstraintLayout            loginActivityContainer;
    private SweetAlertDialog            loadingDialog;
    private Context                     context;
    // Call id from a notification, handed to MainActivity after login ("-" when none)
    private String                      callId = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Created once here and reused, so each callback dismisses the same dialog that
        // loginClicked showed.
        loadingDialog = Dialogs.loadingDialog(this);
        // App was opened from notification call
        if (getIntent().getExtras() != null) {
            callId = Utils.nullToDash(getIntent().getStringExtra("call_id"));
        }

        // The launching intent can ask for a logout confirmation to be shown over the login form.
        if (getIntent().getBooleanExtra("show_logout_dialog", false)) { Dialogs.logoutSuccessful(this); }
        loginBtn                        = findViewById(R.id.loginButton);
        loginEmailEditText              = findViewById(R.id.loginEmailEditText);
        loginPasswordEditText           = findViewById(R.id.loginPasswordEditText);
        loginForgotPasswordTextView     = findViewById(R.id.loginForgotPasswordTextView);
        loginActivityContainer          = findViewById(R.id.loginActivityContainer);
        signUpBtn                       = findViewById(R.id.signUpButton);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 loginClicked();
            }
        });

        loginForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassClicked();
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 signUpClicked();
            }
        });

        // Tapping the background gives the container focus through the click listener below, and
        // gaining focus hides the soft keyboard.
        loginActivityContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });


        loginActivityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });

    }

    private void forgotPassClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://calls.vendor.example/home/resetpass")));
    }

    private void signUpClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/%ce%b5%cf%80%ce%b9%ce%ba%ce%bf%ce%b9%ce%bd%cf%89%ce%bd%ce%b9%ce%b1/")));
    }

    private void loginClicked() {
        String email    = loginEmailEditText.getText().toString();
        String password = loginPasswordEditText.getText().toString();
        // An empty email or password never reaches LoginManager; a dialog reports the incomplete
        // input instead.
        if (!email.isEmpty() && !password.isEmpty()) {
            // Non-cancelable, so the dialog stays up until verifiedLogin(false) or profileCallback
            // dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            new LoginManager().loginUser(this, new LoginEntity(email, password), this);
        } else {
            Dialogs.incompleteCredentials(this);
        }
    }

    public void getProfile() {
        SharedPreferences   preferences     = getSharedPreferences      ("preferences", MODE_PRIVATE);
        // Null when no token has been stored; it is passed on unchanged.
        String              accessToken     = preferences.getString     ("access_token", null);
        new ProfileManager().getProfile(this,accessToken);
    }

    /**
     * A rejected login only removes the loading dialog here; no message is shown by this method.
     */
    public void verifiedLogin(boolean verifiedLogin) {
        if (verifiedLogin) {
            getProfile();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismisses the loading dialog first on both paths. On success, a call id that arrived from a
     * notification travels with the "cameFromNotification" flag, and the profile is sent as Gson
     * JSON. finish then closes the login screen so it is not left behind MainActivity.
     */
    public void profileCallback(boolean success, Profile profile, boolean errorStatus) {
        loadingDialog.dismiss();
        if (success) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            if (!callId.equals("-")) {
                mainActivityIntent.putExtra("call_id", callId);
                mainActivityIntent.putExtra("cameFromNotification", "yes");
            } else {
                callId = "";
            }
            mainActivityIntent.putExtra("profile", new Gson().toJson(profile));
            startActivity(mainActivityIntent);
            finish();
        } else {
            Dialogs.genericConnectionError(this);
        }
    }
}
