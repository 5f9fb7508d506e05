/*
 * Declares the app's web API as a Retrofit interface: a Retrofit instance turns each method into a
 * Call that does nothing until it is executed or enqueued. The login, refresh and logout calls
 * return a Token. Every other call except login takes the Authorization value as a plain string,
 * sent verbatim, so any scheme prefix must already be part of it. Every path starts with a slash,
 * so Retrofit resolves it from the host root and drops any path segment of the base URL. Each
 * request declares a JSON content type, and bodies go through the converter set on the Retrofit
 * instance.
 */
package gr.brivetia.beeasy.Utils;

import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;
import gr.brivetia.beeasy.models.CallsDetails.NotificationModel;
import gr.brivetia.beeasy.models.CallsDetails.NotificationsMeta;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.ContactBrief;
import gr.brivetia.beeasy.models.ContactsList.ContactsList;
import gr.brivetia.beeasy.models.ContactsMeta;
import gr.brivetia.beeasy.models.DeviceId;
import gr.brivetia.beeasy.models.Event.Event;
import gr.brivetia.beeasy.models.EventsList;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;
import gr.brivetia.beeasy.models.LoginEntity;
import gr.brivetia.beeasy.models.Profile;
import gr.brivetia.beeasy.models.Token;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * No argument has a default: each one is bound to a header, query, path or body. A null header or
 * query value makes Retrofit leave that header or parameter out of the request.
 */
public interface CallsInterface {

    @GET("/web-api/home/profile")
    @Headers("Content-Type: application/json")
    Call<Profile> getProfile(@Header("Authorization") String token);

    /**
     * This is the only call without an Authorization parameter; the credentials travel in the
     * serialized LoginEntity body.
     */
    @POST("/web-api/auth/login")
    @Headers("Content-Type: application/json")
    Call<Token> login(@Body LoginEntity loginEntity);

    /**
     * The current token goes only in the header, and the POST carries no body.
     */
    @POST("/web-api/auth/refresh")
    @Headers("Content-Type: application/json")
    Call<Token> refresh(@Header("Authorization") String token);

    /**
     * Returns a raw ResponseBody, so no model is parsed and the caller must read the status or
     * body itself.
     */
    @POST("/web-api/home/device-info")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> sendDeviceToken(@Header("Authorization") String authorization, @Body DeviceId deviceToken);

    /**
     * All paging and filter values are strings written into the query as given. For example, start
     * "0" and length "20" give start=0&length=20, and any argument left null is omitted. Keys are
     * sent exactly as written, so this list uses lowercase customfields.
     */
    @GET("/web-api/calls/list")
    @Headers("Content-Type: application/json")
    Call<CallsList> getCallsList(@Header("Authorization") String token,
                                 @Query("start") String start,
                                 @Query("length") String length,
                                 @Query("search") String searchValue,
                                 @Query("from") String dateFrom,
                                 @Query("to") String dateTo,
                                 @Query("clientid") String clientId,
                                 @Query("calltypeid") String callTypeId,
                                 @Query("callstatus") String callStatus,
                                 @Query("hasevents") String hasEvents,
                                 @Query("customfields") String customFields);

    /**
     * There are no paging parameters, and the response JSON array maps straight to an ArrayList.
     * This endpoint spells its key customFields with a capital F.
     */
    @GET("/web-api/events/list")
    @Headers("Content-Type: application/json")
    Call<ArrayList<EventsList>> getEventsList(@Header("Authorization") String token,
                                                    @Query("from") String dateFrom,
                                                    @Query("to") String dateTo,
                                                    @Query("clientid") String clientId,
                                                    @Query("calltypeid") String callTypeId,
                                                    @Query("eventstatusid") String eventStatusId,
                                                    @Query("customFields") String customFields);

    /**
     * encoded=true inserts the id without URL-encoding. A value containing characters such as / or
     * ? would therefore change the path itself.
     */
    @GET("/web-api/calls/details/{id}")
    @Headers("Content-Type: application/json")
    Call<CallsDetails> getCallsDetails(@Header("Authorization") String token,
                                       @Path(value="id", encoded=true) String callId);

    @GET("/web-api/calls/meta")
    @Headers("Content-Type: application/json")
    Call<CallsMeta> getCallsMeta(@Header("Authorization") String token);

    @GET("/web-api/contacts/list")
    @Headers("Content-Type: application/json")
    Call<ContactsList> getContactsList(@Header("Authorization") String token,
                                       @Query("start") String start,
                                       @Query("length") String length,
                                       @Query("search") String searchValue,
                                       @Query("customFields") String customFields);

    @GET("/web-api/contacts/meta")
    @Headers("Content-Type: application/json")
    Call<ContactsMeta> getContactsMeta(@Header("Authorization") String token);

    @GET("/web-api/events/meta")
    @Headers("Content-Type: application/json")
    Call<EventsMeta> getEventsMeta(@Header("Authorization") String token);

    @GET("/web-api/contacts/details/{id}")
    @Headers("Content-Type: application/json")
    Call<Contact> getContactDetails(@Header("Authorization") String token,
                                    @Path(value="id", encoded=true) String contactId);

    /**
     * Sends the whole CallsDetails object as the body, the same type that getCallsDetails returns.
     */
    @PUT("/web-api/calls/update")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> updateCallsDetails(@Header("Authorization") String token, @Body CallsDetails callsDetails);

    @POST("/web-api/auth/logout")
    @Headers("Content-Type: application/json")
    Call<Token> logout(@Header("Authorization") String token);

    /**
     * The id is inserted unencoded like the other path ids, and the result is left as a raw body.
     */
    @DELETE("/web-api/events/delete/{id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> deleteEvent(@Header("Authorization") String token,
                                   @Path(value="id", encoded=true) String eventId);

    @PUT("/web-api/events/update")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> updateEventDetails(@Header("Authorization") String token, @Body Event event);

    @PUT("/web-api/contacts/update")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> updateContactDetails(@Header("Authorization") String token, @Body Contact contact);

    /**
     * Fetches a single event, whose type matches the body that updateEventDetails sends back.
     */
    @GET("/web-api/events/details/{id}")
    @Headers("Content-Type: application/json")
    Call<Event> getEventsDetails(@Header("Authorization") String token,
                                 @Path(value="id", encoded=true) String eventId);

    /**
     * Unlike getContactsList, this call has no start, length or search parameters and returns the
     * brief contacts as one list.
     */
    @GET("/web-api/contacts/all")
    @Headers("Content-Type: application/json")
    Call<List<ContactBrief>> getContactsAll(@Header("Authorization") String token);

    /**
     * The call id fills the {id} segment in the middle of the path rather than at its end.
     */
    @GET("/web-api/calls/{id}/notifications-meta")
    @Headers("Content-Type: application/json")
    Call<NotificationsMeta> getNotificationsMeta(@Header("Authorization") String token,
                                                 @Path(value="id", encoded=true) String callId);

    /**
     * Retrofit binds parameters by annotation, not position: the id fills {id} and the
     * NotificationModel is serialized as the request body.
     */
    @POST("/web-api/calls/{id}/notifications/send")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> sendNotification(@Header("Authorization") String token, @Body NotificationModel notificationModel,
                                        @Path(value="id", encoded=true) String callId);
}
