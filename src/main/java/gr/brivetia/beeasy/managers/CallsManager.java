/*
 * Sends REST requests for phone-call data through Retrofit with a bearer token and hands each
 * answer back to the screen that asked for it. Every public method builds its own OkHttp client
 * with 20-second timeouts and a Retrofit instance on Utils.TAG_DATABASE_URL, then enqueues one
 * asynchronous call, so no state is kept between requests. Results return by casting the given
 * Context, or calling the given fragment, and passing the parsed body on HTTP 200, or null, false
 * or a status code otherwise. A 401 leads to Utils.refreshSession in the calls-meta, list, details
 * and update paths; when Utils.debug is set, other failures are logged as Firebase Analytics
 * "Error" events.
 */
package gr.brivetia.beeasy.managers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsDetailsFragment;
import gr.brivetia.beeasy.activities_phonecalls.SendNotificationActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;
import gr.brivetia.beeasy.models.CallsDetails.NotificationModel;
import gr.brivetia.beeasy.models.CallsDetails.NotificationsMeta;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The class has no fields, so one instance can serve any number of overlapping requests; each
 * method's client and callback exist only for that call.
 */
public class CallsManager {


    public CallsManager() {

    }


    /**
     * Loads call metadata for one of two screens. The Context decides where the result goes: a
     * MainActivity gets callsMetaCallback, and any other Context is cast to
     * PhonecallDetailsActivity. A Context of a third type would throw ClassCastException in the
     * callback, so callers must be one of these two activities.
     */
    public void getCallsMeta(final Context context, String token) {

        // Connect and read each time out after 20 seconds. A server that is slower than that ends
        // in onFailure, not onResponse.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        // Retrofit resolves the interface's relative paths against this base URL, and Retrofit
        // rejects a base URL that does not end with "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();


        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        // Callers pass the bare token and the "Bearer " scheme prefix is added here. A token that
        // already has the prefix would be sent as "Bearer Bearer …".
        token = "Bearer " + token;
        Call<CallsMeta> call = callsInterface.getCallsMeta(token);

        // enqueue returns at once, and on Android Retrofit delivers onResponse or onFailure on the
        // main thread, so the callbacks below may touch views directly.
        call.enqueue(new Callback<CallsMeta>() {
            @Override
            public void onResponse(Call<CallsMeta> call, Response<CallsMeta> response) {


                // Success is an exact 200 only. Any other code, 201 or 204 included, falls through
                // to the error branch and the screen receives null.
                if (response.code() == 200) {

                    if (context instanceof MainActivity) {
                        ((MainActivity) context).callsMetaCallback(response.body());
                    } else {
                        ((PhonecallDetailsActivity) context).getCallsMetaCallback(response.body());
                    }


                } else if (response.code() == 401) { // Failed Authentication

                    // The screen gets no callback on this branch, so anything it shows while
                    // waiting is not cleared by this method.
                    Utils.refreshSession(context, null);


                } else {


                    // ErrorReport names the method and the branch, and ErrorType carries the
                    // status as text. For example, a 503 answer logs ErrorReport "getCallsMeta :
                    // code" with ErrorType "503".
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getCallsMeta : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    // Null tells the screen that the load failed, through the same callback that a
                    // success uses.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).callsMetaCallback(null);
                    } else {
                        ((PhonecallDetailsActivity) context).getCallsMetaCallback(null);
                    }

                }
            }

            @Override
            public void onFailure(Call<CallsMeta> call, Throwable t) {
                if (Utils.debug) {
                    String errormsg = "";
                    // The throwable's message is cut to its first 90 characters, within Firebase
                    // Analytics' 100-character limit on parameter values. A 150-character message
                    // logs characters 0 to 89, a 40-character one is logged whole, and a null
                    // message leaves errormsg as "".
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getCallsMeta : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                // The screen is told about the failure before the dialog is shown, so it can leave
                // its loading state first.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).callsMetaCallback(null);
                } else {
                    ((PhonecallDetailsActivity) context).getCallsMetaCallback(null);
                }
                // The connection-error dialog is shown only on transport failures such as timeouts
                // or no network, not when the server answers with an error code.
                Dialogs.genericConnectionError(context);

            }
        });
    }

    /**
     * Fetches one page of the call list for MainPhonecallsFragment. All filters arrive as strings
     * and are passed to CallsInterface.getCallsList in this order: start, length, search text,
     * date range, client, call type, status, events flag and custom fields. The result is returned
     * through fragment.callsListCallback.
     */
    public void getCallsList(final Context context, String token, String start,
                             String length, String searchValue, String dateFrom,
                             String dateTo, String clientId, String callTypeId, String callStatus, String hasEvents, String customFields,
                             final MainPhonecallsFragment fragment) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();


        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        token = "Bearer " + token;

        Call<CallsList> call = callsInterface.getCallsList(token, start, length, searchValue, dateFrom, dateTo,
                clientId, callTypeId, callStatus, hasEvents, customFields);

        // The fragment's count when this request starts. A later request changes it, and then
        // this answer is dropped.
        final int request = fragment.requests;
        call.enqueue(new Callback<CallsList>() {
            @Override
            public void onResponse(Call<CallsList> call, Response<CallsList> response) {
                // Drops an answer that a newer request has overtaken. For example, a request
                // started while fragment.requests was 3 is ignored if the count became 4 in the
                // meantime, so an older, slower page never replaces newer results.
                if (request != fragment.requests)
                    return;

                if (response.code() == 200) {
                    // The log tag "NetworkProblem" is used for both success and failure codes, so
                    // filtering on it in logcat shows every list response.
                    Log.d("NetworkProblem", "Success!! Response Code: " + response.code());


                    fragment.callsListCallback(response.body());

                } else if (response.code() == 401) { // Failed Authentication
                    Log.d("NetworkProblem", "Response Code: " + response.code());

                    // The fragment is passed to refreshSession here. callsListCallback is not
                    // reached on this branch, so the loading dialog is dismissed directly to avoid
                    // leaving it on screen.
                    Utils.refreshSession(context, fragment);
                    fragment.loadingDialog.dismiss();

                } else {
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getCallsList : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    // Null signals failure to the fragment through the same callback that a
                    // success uses.
                    fragment.callsListCallback(null);

                }
            }

            @Override
            public void onFailure(Call<CallsList> call, Throwable t) {
                if (Utils.debug) {
                    String errormsg = "";
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getCallsList : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                // The fragment is called with null first and the generic connection dialog is
                // shown afterwards, matching the order in getCallsMeta.
                fragment.callsListCallback(null);
                Dialogs.genericConnectionError(context);
            }

        });
    }


    /**
     * Loads the full details of one call, identified by callId. Every branch casts the Context to
     * PhonecallDetailsActivity, so only that activity may start this request.
     */
    public void getCallsDetails(final Context context, String token, String callId) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        token = "Bearer " + token;
        Call<CallsDetails> call = callsInterface.getCallsDetails(token, callId);

        call.enqueue(new Callback<CallsDetails>() {
            @Override
            public void onResponse(Call<CallsDetails> call, Response<CallsDetails> response) {


                // On 200 the parsed CallsDetails goes straight to callsDetailsCallback. Every
                // other outcome except 401 passes null through the same callback.
                if (response.code() == 200) {

                    ((PhonecallDetailsActivity) context).callsDetailsCallback(response.body());

                } else if (response.code() == 401) { // Failed Authentication

                    // refreshSession gets no fragment here, and the activity's loadingDialog is
                    // dismissed because callsDetailsCallback is not called on this branch.
                    Utils.refreshSession(context, null);
                    ((PhonecallDetailsActivity) context).loadingDialog.dismiss();


                } else {
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getCallsDetails : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    ((PhonecallDetailsActivity) context).callsDetailsCallback(null);

                }
            }

            @Override
            public void onFailure(Call<CallsDetails> call, Throwable t) {
                if (Utils.debug) {
                    String errormsg = "";
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getCallsDetails : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                ((PhonecallDetailsActivity) context).callsDetailsCallback(null);
                // As in the other read requests, the dialog follows the null callback and appears
                // only when no HTTP response arrived.
                Dialogs.genericConnectionError(context);

            }
        });
    }

    /**
     * Loads notification options for one call into SendNotificationActivity, which is the only
     * Context type this method accepts. Unlike the calls requests, a 401 does not refresh the
     * session; it is reported to the activity as null, like any other failure.
     */
    public void getNotificationsMeta(final Context context, String token, String callId) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        token = "Bearer " + token;
        Call<NotificationsMeta> call = callsInterface.getNotificationsMeta(token, callId);

        call.enqueue(new Callback<NotificationsMeta>() {
            @Override
            public void onResponse(Call<NotificationsMeta> call, Response<NotificationsMeta> response) {

                // Only an exact 200 delivers the parsed NotificationsMeta; 401, other codes and
                // transport failures all end in onGetNotificationsMetaCallback(null).
                if (response.code() == 200) {

                    ((SendNotificationActivity) context).onGetNotificationsMetaCallback(response.body());

                } else if (response.code() == 401) { // Failed Authentication


                    ((SendNotificationActivity) context).onGetNotificationsMetaCallback(null);


                } else {
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "updateCallsDetails : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    ((SendNotificationActivity) context).onGetNotificationsMetaCallback(null);

                }
            }

            @Override
            public void onFailure(Call<NotificationsMeta> call, Throwable t) {
                // No connection-error dialog is shown on this failure path, so
                // SendNotificationActivity must present any message itself from the null callback.
                if (Utils.debug) {
                    String errormsg = "";
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "updateCallsDetails : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                ((SendNotificationActivity) context).onGetNotificationsMetaCallback(null);

            }
        });
    }

    /**
     * Posts a NotificationModel for the call callId and reports the outcome to
     * SendNotificationActivity as a boolean. The response body is requested as a raw ResponseBody
     * and never read; only the status code decides the result.
     */
    public void sendNotification(final Context context, String token, NotificationModel notificationModel, final String callId) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        token = "Bearer " + token;
        Call<ResponseBody> call = callsInterface.sendNotification(token, notificationModel, callId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // sendNotificationCallBack receives true only for an exact 200. A 401, any other
                // code and any transport failure all give false, so the activity cannot tell these
                // cases apart.
                if (response.code() == 200) {

                    ((SendNotificationActivity) context).sendNotificationCallBack(true);

                } else if (response.code() == 401) { // Failed Authentication


                    ((SendNotificationActivity) context).sendNotificationCallBack(false);


                } else {
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "updateCallsDetails : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    ((SendNotificationActivity) context).sendNotificationCallBack(false);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The analytics event is logged before the activity is told false, and no dialog
                // is shown on this path.
                if (Utils.debug) {
                    String errormsg = "";
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "updateCallsDetails : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                ((SendNotificationActivity) context).sendNotificationCallBack(false);

            }
        });
    }


    /**
     * Sends an edited CallsDetails to the server and reports the HTTP status to
     * PhonecallDetailsDetailsFragment through updateDetailsCallback. The fragment therefore tells
     * success from failure by the number: 200 on success, the server's own code on other errors,
     * and -1 when no response arrived.
     */
    public void updateCallsDetails(final Context context, String token, CallsDetails updateCall, final PhonecallDetailsDetailsFragment fragment) {


        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CallsInterface callsInterface = retrofit.create(CallsInterface.class);
        token = "Bearer " + token;
        Call<ResponseBody> call = callsInterface.updateCallsDetails(token, updateCall);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {

                    // The fragment receives 200 here, not a Boolean, so its check must compare
                    // against that exact code.
                    fragment.updateDetailsCallback(response.code());
                } else if (response.code() == 401) { // Failed Authentication

                    // On 401 the fragment goes to refreshSession and updateDetailsCallback is not
                    // called, so the fragment's loadingDialog is dismissed here directly.
                    Utils.refreshSession(context, fragment);
                    fragment.loadingDialog.dismiss();


                } else {
                    if (Utils.debug) {
                        String codeError = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "updateCallsDetails : code");
                        bundle.putString("ErrorType", codeError);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }

                    // The raw status is passed through. For example, a 422 answer reaches the
                    // fragment as 422 after it has been logged.
                    fragment.updateDetailsCallback(response.code());

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (Utils.debug) {
                    String errormsg = "";
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errormsg = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errormsg = t.getMessage();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "updateCallsDetails : onFailure");
                    bundle.putString("ErrorType", errormsg);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                // -1 marks "no HTTP response at all", since real HTTP status codes are always
                // positive; a timeout therefore reaches the fragment as -1, not as any server
                // code.
                fragment.updateDetailsCallback(-1);

            }
        });
    }

}
