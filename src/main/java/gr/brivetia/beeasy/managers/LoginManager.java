/*
 * Talks to the backend's token endpoints for sign-in, token renewal and sign-out, and keeps the
 * resulting tokens in the private "preferences" SharedPreferences file under access_token,
 * expiration_time and refresh_token. loginUser fills those keys, refreshUser reads refresh_token
 * and then replaces or clears all three, and logoutUser reads access_token and clears them on
 * success. Each method enqueues one asynchronous call and returns at once, so results reach the
 * caller only through the activity, fragment, Utils or Dialogs methods run from the callbacks.
 * Only an HTTP 200 reply counts as success.
 */
package gr.brivetia.beeasy.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_more.MoreFragment;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.models.LoginEntity;
import gr.brivetia.beeasy.models.Token;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginManager {

    /**
     * Sends the credentials and reports through loginActivity.verifiedLogin, which gets true only
     * after the tokens are stored.
     */
    public void loginUser(Context context, LoginEntity login, LoginActivity loginActivity) {
        // A new Retrofit instance with a Gson converter is built on every call, and the service
        // endpoints are resolved against Utils.TAG_DATABASE_URL.
        CallsInterface service = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CallsInterface.class);

        Call<Token> call = service.login(login);

        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Any other status, for example 401 or even 204, is handled as a rejected login.
                if (response.code() == 200) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                    editor.putString("access_token", response.body().getAccessToken());
                    editor.putLong("expiration_time", response.body().getExpiresIn());
                    editor.putString("refresh_token", response.body().getRefreshToken());
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so code run from verifiedLogin already reads the new tokens.
                    editor.apply();

                    loginActivity.verifiedLogin(true);
                } else {
                    loginActivity.verifiedLogin(false);
                    Dialogs.wrongPasswordOrEmail(context);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // A network or conversion failure shows the connection dialog rather than the
                // wrong-credentials one.
                Dialogs.genericConnectionError(context);
                loginActivity.verifiedLogin(false);
            }
        });
    }

    public void refreshUser(Context context, Fragment fragment) {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String refreshToken = preferences.getString("refresh_token", "");

        CallsInterface service = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CallsInterface.class);

        Call<Token> call = service.refresh("Bearer " + refreshToken);

        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.code() == 200) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                    editor.putString("access_token", response.body().getAccessToken());
                    editor.putLong("expiration_time", response.body().getExpiresIn());
                    editor.putString("refresh_token", response.body().getRefreshToken());
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                    //DELETE THE PREFERENCES SO THE USER NEVER LOGGED IN
                    editor.putString("access_token", null);
                    // Passing null to putString removes the key, so access_token and refresh_token
                    // are deleted while expiration_time is set to 0.
                    editor.putLong("expiration_time", 0);
                    editor.putString("refresh_token", null);
                    editor.apply();
                }
                // Runs after either branch, so it sees either the new tokens or the cleared keys.
                Utils.tokenRefreshed(context, fragment);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // On a failed request the stored tokens stay unchanged and tokenRefreshed is not
                // called.
                Dialogs.genericConnectionError(context);
            }
        });
    }
    public void logoutUser(Context context, MoreFragment moreFragment) {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Sign-out is authorised with the current access token, not the refresh token.
        String accessToken = preferences.getString("access_token", "");

        CallsInterface service = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CallsInterface.class);

        Call<Token> call = service.logout("Bearer " + accessToken);

        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.code() == 200) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                    editor.putString("access_token", null);
                    editor.putLong("expiration_time", 0);
                    editor.putString("refresh_token", null);
                    editor.apply();

                    moreFragment.logoutSuccess(true);
                } else {
                    // A non-200 reply leaves the tokens in place and hands control to
                    // Utils.refreshSession with the fragment.
                    Utils.refreshSession(context, moreFragment);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // Neither the stored tokens nor the fragment are touched when the request fails.
                Dialogs.logoutError(context);
            }
        });
    }
}
