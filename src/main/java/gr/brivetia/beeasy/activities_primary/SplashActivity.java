/*
 * Startup screen that decides where the app goes next. With a stored access token it asks
 * ProfileManager for the profile and, on success, opens MainActivity with the profile as JSON.
 * Without a token, or when the profile result is unsuccessful, it opens LoginActivity. A call_id
 * extra is kept in clickAction and forwarded with cameFromNotification set to "yes", and each path
 * finishes this activity after starting the next one.
 */
package gr.brivetia.beeasy.activities_primary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.managers.ProfileManager;
import gr.brivetia.beeasy.models.Profile;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Never null, and empty means no call id, so the equals checks below never meet null.
     */
    private String clickAction = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Every branch leaves this true, so autoLogin runs on each creation.
        Boolean intentFromPush = true;

        try
        {
            final Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // getString returns null when the key is absent, and that null is turned back into
                // empty.
                this.clickAction = extras.getString("call_id");
                if (this.clickAction == null)
                {
                    this.clickAction = "";
                }
            }
            else
            {
                intentFromPush = true;
            }
        }
        catch (final Exception e)
        {
            // If reading the extras throws, clickAction keeps its empty default and startup goes
            // on.
            intentFromPush = true;
        }

        if (intentFromPush)
        {
            this.autoLogin();
        }
    }


    private void autoLogin()
    {
        final SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // The null default tells a missing token apart from a stored one.
        final String accessToken = preferences.getString("access_token", null);

        if (accessToken != null)
        {
            this.getProfile();
        }
        else
        {
            final Intent intent = new Intent(this, LoginActivity.class);
            if (!this.clickAction.equals(""))
            {
                // put the click action to the intent message
                intent.putExtra("call_id", this.clickAction);
                intent.putExtra("cameFromNotification", "yes");
            }
            startActivity(intent);
            // Finishing here means the back key does not return to the splash screen.
            finish();
        }
    }


    private void getProfile()
    {
        ProfileManager profileManager = new ProfileManager();
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // Reads the token again instead of receiving it from autoLogin, which has just checked
        // that it is non-null.
        String accessToken = preferences.getString("access_token", null);

        profileManager.getProfile(this, accessToken);
    }


    /**
     * errorStatus does not affect the flow here.
     */
    public void profileCallback(final boolean success, final Profile profile, final boolean errorStatus)
    {
        // On success the profile travels as Gson JSON, which MainActivity parses in onCreate.
        if (success)
        {
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            final Gson gson = new Gson();
            intent.putExtra("profile", gson.toJson(profile));
            if (!this.clickAction.equals(""))
            {
                // put the click action to the intent message
                intent.putExtra("call_id", this.clickAction);
                intent.putExtra("cameFromNotification", "yes");
            }
            startActivity(intent);
            finish();
        }
        else
        {
            // Any unsuccessful result falls back to the login screen and still carries the call_id
            // along.
            final Intent intent = new Intent(this, LoginActivity.class);
            if (!this.clickAction.equals(""))
            {
                // put the click action to the intent message
                intent.putExtra("call_id", this.clickAction);
                intent.putExtra("cameFromNotification", "yes");
            }
            startActivity(intent);
            finish();
        }
    }


    /**
     * Public way to rerun the token check, with the same routing as at startup.
     */
    public void relog()
    {
        autoLogin();
    }
}
