/*
 * Sends the contact requests of the app to the REST service at Utils.TAG_DATABASE_URL and hands
 * each answer back to the screen that asked for it. Every public method builds its own OkHttp
 * client with 20 second read and connect timeouts, creates a Retrofit proxy of CallsInterface with
 * a Gson converter, and enqueues one asynchronous call that sends the token after "Bearer ". The
 * callbacks share one pattern: status 200 passes the parsed body on, 401 either starts a session
 * refresh or shows a connection error, and any other code or a network failure logs an Error event
 * to Firebase Analytics when Utils.debug is set and then passes null, the status code or -1 on.
 * The class has no fields, so nothing is shared between calls.
 */
package gr.brivetia.beeasy.managers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.brivetia.beeasy.Utils.CallsInterface;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.AddNewContactActivity;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.activities_contacts.MainContactsFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.ContactBrief;
import gr.brivetia.beeasy.models.ContactsList.ContactsList;
import gr.brivetia.beeasy.models.ContactsMeta;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactsManager {

    /**
     * Loads contact metadata for ContactDetailsActivity, so context must be that activity or the
     * casts in every branch throw ClassCastException. The activity gets the result through
     * contactsMetaCallback, with null for any failure other than 401.
     */
    public void getContactsMeta(Context context, String token){

        // A new client is built for each call, and a server that does not answer within 20 seconds
        // ends in onFailure rather than onResponse.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end with a slash, so Utils.TAG_DATABASE_URL
        // must keep its trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.TAG_DATABASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CallsInterface methods = retrofit.create(CallsInterface.class);
        // The token is prefixed as given, so a token "abc" goes out as "Bearer abc".
        Call<ContactsMeta> call = methods.getContactsMeta("Bearer "+token);
        // enqueue returns at once and the callbacks run later, after this method has returned;
        // Retrofit on Android delivers them on the main thread, which lets them call the activity
        // directly.
        call.enqueue(new Callback<ContactsMeta>() {
            @Override
            public void onResponse(Call<ContactsMeta> call, Response<ContactsMeta> response) {

                // Only exactly 200 counts as success: a 201 or 204 falls to the last branch and
                // reaches the activity as null.
                if(response.code() == 200){
                    ((ContactDetailsActivity)context).contactsMetaCallback(response.body());
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, null);
                    ((ContactDetailsActivity)context).loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        // The numeric status becomes the logged ErrorType, so a 500 answer is
                        // logged as "500".
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getContactsMeta : code");
                        bundle.putString("ErrorType", errorType);
                        // The bundle names the method and branch in ErrorReport, which is how
                        // analytics tells these events apart.
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    ((ContactDetailsActivity)context).contactsMetaCallback(null);
                }
            }
            // Runs when no response arrives, for example on a timeout, no connection, or a body
            // the Gson converter cannot parse.
            @Override
            public void onFailure(Call<ContactsMeta> call, Throwable t) {
                //Report Analytics
                if(Utils.debug) {
                    String errorType;
                    // Messages longer than 90 characters are cut, so a 150 character message is
                    // logged as its first 90; a null message is logged as an empty string.
                    if (t.getMessage() != null && t.getMessage().length() > 90) {
                        errorType = t.getMessage().substring(0, 90);
                    } else if (t.getMessage() != null && t.getMessage().length() <= 90) {
                        errorType = t.getMessage();
                    } else {
                        errorType = "";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("ErrorReport", "getContactsMeta : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                //If error, Callback to activity with null
                ((ContactDetailsActivity)context).contactsMetaCallback(null);
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }


    /**
     * Loads the brief list of all contacts for NewAppointmentActivity or MainActivity. A context
     * of any other type gets no callback at all, on success or failure, though a failure still
     * shows the connection dialog.
     */
    public void getContactsAll(Context context, String token){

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
        // The body is parsed straight into a list of ContactBrief with no wrapper object.
        Call<List<ContactBrief>> call = methods.getContactsAll("Bearer "+token);
        call.enqueue(new Callback<List<ContactBrief>>() {
            @Override
            public void onResponse(Call<List<ContactBrief>> call, Response<List<ContactBrief>> response) {

                // Unlike the other branches, a 401 delivers nothing to the activity and closes no
                // dialog; only Utils.refreshSession runs, with no fragment.
                if(response.code() == 200){
                    //Check if the activity is from New Event or Main Activity
                    if (context instanceof NewAppointmentActivity) {
                        ((NewAppointmentActivity)context).contactsAllCallback(response.body());
                    }else if(context instanceof MainActivity){
                        ((MainActivity)context).contactsAllCallback(response.body());
                    }
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, null);
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getContactsAll : code");
                        bundle.putString("ErrorType", errorType);
                        // Logged under "getContactsAll : code" so these errors can be told apart
                        // from the other contact requests.
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    //Check if the activity is from New Event or Main Activity
                    if (context instanceof NewAppointmentActivity) {
                        ((NewAppointmentActivity)context).contactsAllCallback(null);
                    }else if(context instanceof MainActivity){
                        ((MainActivity)context).contactsAllCallback(null);
                    }
                }
            }
            // Same dispatch as the error branch: the matching activity first receives null, then
            // the generic connection dialog appears.
            @Override
            public void onFailure(Call<List<ContactBrief>> call, Throwable t) {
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
                    bundle.putString("ErrorReport", "getContactsAll : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with null
                //Check if the activity is from New Event or Main Activity
                if (context instanceof NewAppointmentActivity) {
                    ((NewAppointmentActivity)context).contactsAllCallback(null);
                }else if(context instanceof MainActivity){
                    ((MainActivity)context).contactsAllCallback(null);
                }

                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }


    /**
     * Fetches length contacts from offset start that match searchValue and customFields. All
     * query values pass through unchanged as strings. Results go to the fragment and never to the
     * context, so fragment must be non-null.
     */
    public void getContactsList(Context context, String token, String start, String length, String searchValue, String customFields, MainContactsFragment fragment){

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
        // The five query values go to CallsInterface positionally, so their order here must match
        // the order of its parameters.
        Call<ContactsList> call = methods.getContactsList("Bearer "+token, start, length, searchValue, customFields);
        // The fragment's count when this request starts. A later request changes it, and then
        // this answer is dropped.
        final int request = fragment.requests;
        call.enqueue(new Callback<ContactsList>() {
            @Override
            public void onResponse(Call<ContactsList> call, Response<ContactsList> response) {
                // This check comes before any status test, so a stale answer is dropped whatever
                // its code, and a stale 401 neither refreshes the session nor closes the dialog.
                // Example: this call captured 3, a newer search moved the fragment's count to 4,
                // so this answer is ignored and only the newer one is shown.
                if (request != fragment.requests)
                    return;

                if(response.code() == 200){
                    // The fragment receives null from the error branches too, so
                    // contactsListCallback must accept null.
                    fragment.contactsListCallback(response.body());
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(fragment.getContext(), fragment);
                    // The loading dialog is closed here because no callback runs on 401 that could
                    // close it.
                    fragment.loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "getContactsList : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    fragment.contactsListCallback(null);
                }
            }
            // Failures reach the fragment as null, and the connection dialog is then shown on the
            // context argument rather than the fragment's context.
            @Override
            public void onFailure(Call<ContactsList> call, Throwable t) {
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
                    bundle.putString("ErrorReport", "getContactsList : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }

                //If error, Callback to activity with null
                fragment.contactsListCallback(null);
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }

    /**
     * Loads one contact by id for ContactDetailsActivity, which must be the context, and reports
     * through contactDetailsCallback with null for failures other than 401. Its branches follow
     * the same order as getContactsMeta.
     */
    public void getContactDetails(Context context, String token, String id){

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
        // The id is passed on as given; this method does not check it.
        Call<Contact> call = methods.getContactDetails("Bearer "+token, id);
        call.enqueue(new Callback<Contact>() {
            @Override
            public void onResponse(Call<Contact> call, Response<Contact> response) {

                if(response.code() == 200){
                    ((ContactDetailsActivity)context).contactDetailsCallback(response.body());
                }else if(response.code() == 401){
                    //Refresh Token
                    Utils.refreshSession(context, null);
                    ((ContactDetailsActivity)context).loadingDialog.dismiss();
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        // The label reads "getContactsDetails", not the method name, so analytics
                        // queries for this method must use that label.
                        bundle.putString("ErrorReport", "getContactsDetails : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to activity with null
                    ((ContactDetailsActivity)context).contactDetailsCallback(null);
                }
            }
            @Override
            public void onFailure(Call<Contact> call, Throwable t) {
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
                    bundle.putString("ErrorReport", "getContactsDetails : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with null
                ((ContactDetailsActivity)context).contactDetailsCallback(null);
                //Show Connection Error
                Dialogs.genericConnectionError(context);
            }
        });

    }

    /**
     * Sends an edited or new contact; the context must be ContactDetailsActivity or
     * AddNewContactActivity, since any other type falls to the AddNewContactActivity cast and
     * throws. contactUpdateCallback receives 200 on success, the HTTP status on errors other than
     * 401, and -1 when no response arrived.
     */
    public void updateContactDetails(Context context, String token, Contact contact){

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
        // The Contact is serialised by Gson as the request body, and the answer is kept as a raw
        // ResponseBody that is never read here.
        Call<ResponseBody> call = methods.updateContactDetails("Bearer "+token, contact);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Forwarding response.code() in this branch always sends 200. A 401 here does not
                // refresh the session as the read methods do: it shows the connection dialog and
                // closes the loading dialog without calling contactUpdateCallback.
                if(response.code() == 200){
                    //Check if the activity is from Contact Details or Add New Contact
                    if (context instanceof ContactDetailsActivity) {
                        ((ContactDetailsActivity)context).contactUpdateCallback(response.code());
                    }else{
                        ((AddNewContactActivity)context).contactUpdateCallback(response.code());
                    }
                }else if(response.code() == 401){
                    //Show Connection Error and stop loading
                    Dialogs.genericConnectionError(context);
                    //Check if the activity is from Contact Details or Add New Contact
                    if (context instanceof ContactDetailsActivity) {
                        ((ContactDetailsActivity)context).loadingDialog.dismiss();
                    }else{
                        ((AddNewContactActivity)context).loadingDialog.dismiss();
                    }
                }else{
                    //Report Analytics
                    if(Utils.debug) {
                        // The status is logged before the activity is told, so the event is
                        // recorded even if the callback throws.
                        String errorType = Integer.toString(response.code());
                        Bundle bundle = new Bundle();
                        bundle.putString("ErrorReport", "updateContactDetails : code");
                        bundle.putString("ErrorType", errorType);
                        FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                    }
                    //If error, Callback to the activity with the response code
                    if (context instanceof ContactDetailsActivity) {
                        ((ContactDetailsActivity)context).contactUpdateCallback(response.code());
                    }else{
                        ((AddNewContactActivity)context).contactUpdateCallback(response.code());
                    }
                }
            }
            // -1 is never an HTTP status, so the activity can tell a lost connection from a server
            // rejection; no connection dialog is shown on this path.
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
                    bundle.putString("ErrorReport", "updateContactDetails : onFailure");
                    bundle.putString("ErrorType", errorType);
                    FirebaseAnalytics.getInstance(context).logEvent("Error", bundle);
                }
                //If error, Callback to activity with -1
                //Check if the activity is from Contact Details or Add New Contact
                if (context instanceof ContactDetailsActivity) {
                    ((ContactDetailsActivity)context).contactUpdateCallback(-1);
                }else{
                    ((AddNewContactActivity)context).contactUpdateCallback(-1);
                }
            }
        });

    }




}
