/*
 * Sends calendar event requests (metadata, lists for a date range, single events, updates and
 * deletes) to the REST service at Utils.TAG_DATABASE_URL and returns each answer to the screen
 * that asked. Each method builds a fresh OkHttp client with 20 second timeouts and a Retrofit
 * CallsInterface proxy with a Gson converter, then enqueues one call that sends the token after
 * "Bearer ". The three reads pass the parsed body on status 200, start Utils.refreshSession on 401
 * and pass null on other errors, while updateEventDetails and deleteEvent pass the HTTP status, or
 * -1 when no response arrived. Non-200 answers and failures log an Error event to Firebase
 * Analytics when Utils.debug is set. No state is kept between calls.
 */
package gr.brivetia.beeasy.managers;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_events.CalendarFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsDetailsFragment;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.Event.Event;
import gr.brivetia.beeasy.models.EventsList;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventsManager {

    /**
     * Serves two callers: with a null fragment the context must be MainActivity, and with a
     * PhonecallDetailsDetailsFragment the result goes to that fragment. A non-null fragment of any
     * other type gets no callback, though a failure still shows the connection dialog.
     */
    public void getEventsMeta(Context context, String token, Fragment fragment){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        // Unlike the list request, no filter values are sent, only the token.
        Call<EventsMeta> call = methods.getEventsMeta("Bearer "+token);
        call.enqueue(new Callback<EventsMeta>() {
            @Override
            public void onResponse(Call<EventsMeta> call, Response<EventsMeta> response) {

                // The fragment is tested before the context is cast, so a
                // PhonecallDetailsDetailsFragment caller may pass any context. On 401 the
                // fragment, null or not, is handed to refreshSession and no callback is made.
                if(response.code() == 200){
                    //Check if the request is from Main Activity or Phone Calls Details
                    if (fragment == null) {
                        ((MainActivity)context).eventsMetaCallback(response.body());
                    }else if(fragment instanceof PhonecallDetailsDetailsFragment){
                        ((PhonecallDetailsDetailsFragment)fragment).eventsMetaCallback(response.body());
                    }
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, fragment);
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getEventsMeta : code");
                        bundle.putString("ErrorType", errorType);
                        // Logged with the context argument even when the answer is meant for the
                        // fragment.
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    //Check if the request is from Main Activity or Phone Calls Details
                    if (fragment == null) {
                        ((MainActivity)context).eventsMetaCallback(null);
                    }else if(fragment instanceof PhonecallDetailsDetailsFragment){
                        ((PhonecallDetailsDetailsFragment)fragment).eventsMetaCallback(null);
                    }
                }
            }
            // The caller receives null before the connection dialog is shown, chosen by the same
            // fragment test as in onResponse.
            @Override
            public void onFailure(Call<EventsMeta> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getEventsMeta : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with null
                //Check if the request is from Main Activity or Phone Calls Details
                if (fragment == null) {
                    ((MainActivity)context).eventsMetaCallback(null);
                }else if(fragment instanceof PhonecallDetailsDetailsFragment){
                    ((PhonecallDetailsDetailsFragment)fragment).eventsMetaCallback(null);
                }
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }


    /**
     * Fetches events from dateFrom to dateTo, filtered by client, call type, event status and
     * custom fields. Every value passes through unchanged as a string. Results always go to
     * the CalendarFragment, which must be non-null.
     */
    public void getEventsList(Context context, String token, String dateFrom, String dateTo, String clientId, String callTypeId, String eventStatusId, String customFields, CalendarFragment fragment){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        // The seven values go to CallsInterface positionally, so swapping dateFrom and dateTo, or
        // the three ids, here would silently send the wrong filter.
        Call<ArrayList<EventsList>> call = methods.getEventsList("Bearer "+token, dateFrom, dateTo, clientId, callTypeId, eventStatusId, customFields);
        call.enqueue(new Callback<ArrayList<EventsList>>() {
            @Override
            public void onResponse(Call<ArrayList<EventsList>> call, Response<ArrayList<EventsList>> response) {

                if(response.code() == 200){
                    // The fragment receives null on every error, so eventsListCallback must accept
                    // null as well as a list.
                    fragment.eventsListCallback(response.body());
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, fragment);
                    // No callback runs on 401 that could close the loading dialog, so it is
                    // dismissed here right after the refresh starts.
                    fragment.loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getEventsList : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    fragment.eventsListCallback(null);
                }
            }
            // Failures reach the fragment as null, then the connection dialog appears on the
            // context argument.
            @Override
            public void onFailure(Call<ArrayList<EventsList>> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getEventsList : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with null
                fragment.eventsListCallback(null);
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }


    /**
     * Loads one event for NewAppointmentActivity, which must be the context, and reports through
     * eventDetailsCallback; its branches follow the same order as getContactDetails, including
     * closing loadingDialog on 401.
     */
    public void getEventsDetails(Context context, String token, String eventId){
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        // The eventId is passed on as given and is not checked here.
        Call<Event> call = methods.getEventsDetails("Bearer "+token, eventId);
        call.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {

                if(response.code() == 200){
                    ((NewAppointmentActivity)context).eventDetailsCallback(response.body());
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, null);
                    ((NewAppointmentActivity)context).loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getEventsDetails : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    ((NewAppointmentActivity)context).eventDetailsCallback(null);
                }
            }
            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getEventsDetails : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with null
                ((NewAppointmentActivity)context).eventDetailsCallback(null);
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }


    /**
     * updateEventCallback receives 200 on success, the HTTP status for codes other than 401, and
     * -1 on failure. A 401 makes no callback: it only shows the connection dialog and closes the
     * loading dialog, with no session refresh.
     */
    public void updateEventDetails(Context context, String token, Event event){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        // The Event is serialised by Gson as the request body, and the raw answer body is never
        // read.
        Call<ResponseBody> call = methods.updateEventDetails("Bearer "+token, event);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if(response.code() == 200){
                    ((NewAppointmentActivity)context).updateEventCallback(response.code());
                }else if(response.code() == 401){
                    //Show Connection Error and stop loading
                    Dialogs.genericConnectionError(context);
                    ((NewAppointmentActivity)context).loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "updateEventDetails : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with the response code
                    ((NewAppointmentActivity)context).updateEventCallback(response.code());
                }
            }
            // -1 marks a call that got no response at all; no connection dialog is shown on this
            // path.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "updateEventDetails : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with -1
                ((NewAppointmentActivity)context).updateEventCallback(-1);
            }
        });

    }

    /**
     * Has no separate 401 branch: an expired session reaches deleteCallback as 401 and is logged
     * like any other error code, with no session refresh.
     */
    public void deleteEvent(Context context, String token, String eventId){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        Call<ResponseBody> call = methods.deleteEvent("Bearer "+token, eventId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Any code other than 200 is passed on unchanged, so a 204 or 404 reaches
                // deleteCallback as 204 or 404 and the activity decides what each means.
                if(response.code() == 200){
                    ((NewAppointmentActivity)context).deleteCallback(response.code());
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "deleteEvent : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with the response code
                    ((NewAppointmentActivity)context).deleteCallback(response.code());
                }
            }
            // As in updateEventDetails, -1 stands for no response, and no connection dialog is
            // shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "deleteEvent : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with -1
                ((NewAppointmentActivity)context).deleteCallback(-1);
            }
        });

    }

}
