/*
 * Fetches the signed-in user's profile and registers a device identifier with the backend, each
 * through one asynchronous Retrofit call authorised with a Bearer token supplied by the caller.
 * Results go back by casting the Context to the activity that started the call and invoking its
 * callback method, so the caller must be that activity. A 401 reply in either method hands over to
 * Utils.refreshSession instead of reporting back, and a network failure shows the generic
 * connection dialog.
 */
package gr.brivetia.beeasy.managers;

import android.content.Context;
import android.util.Log;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.activities_primary.SplashActivity;
import gr.brivetia.beeasy.models.DeviceId;
import gr.brivetia.beeasy.models.Profile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileManager {

    /**
     * Reports back through profileCallback(success, profile, errorStatus) on the calling activity.
     * Any context that is not a LoginActivity is cast to SplashActivity.
     */
    public void getProfile(Context context, String token) {
        CallsInterface service = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CallsInterface.class);

        Call<Profile> call = service.getProfile("Bearer " + token);

        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // A 200 reply passes the decoded body along with errorStatus false.
                if (response.code() == 200) {
                    if (context instanceof LoginActivity) {
                        ((LoginActivity) context).profileCallback(true, response.body(), false);
                    } else {
                        ((SplashActivity) context).profileCallback(true, response.body(), false);
                    }
                } else if (response.code() == 401) {
                    // No profileCallback is made on 401, and the null argument means no fragment
                    // is passed to the session refresh.
                    Utils.refreshSession(context, null);
                } else {
                    // errorStatus is true when the server answered with another status, and false
                    // after a network failure.
                    if (context instanceof LoginActivity) {
                        ((LoginActivity) context).profileCallback(false, null, true);
                    } else {
                        ((SplashActivity) context).profileCallback(false, null, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                // The activity is notified before the dialog is shown.
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).profileCallback(false, null, false);
                } else {
                    ((SplashActivity) context).profileCallback(false, null, false);
                }
                Dialogs.genericConnectionError(context);
            }
        });
    }

    /**
     * Posts deviceId for the given token; only a 200 reply is reported, through
     * MainActivity.deviceIdCallBack, so context must be a MainActivity.
     */
    public void sendDeviceToken(Context context, String token, DeviceId deviceId) {
        CallsInterface service = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CallsInterface.class);

        Call<ResponseBody> call = service.sendDeviceToken("Bearer " + token, deviceId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The code passed here is always 200.
                if (response.code() == 200) {
                    ((MainActivity) context).deviceIdCallBack(response.code());
                } else if(response.code() == 401){
                    Utils.refreshSession(context, null);
                } else {
                    // Other statuses are only logged and the activity gets no callback.
                    Log.e("DeviceId", "ERROR TO CALL");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure deviceIdCallBack is not called either.
                Dialogs.genericConnectionError(context);
            }
        });
    }
}
