/*
 * Holds app-wide shared state and constants: keys for intent extras and preferences, user-facing
 * Greek messages, and the server address. It also provides static helpers. tokenRefreshed sends
 * control back to the screen that asked for a session refresh. It checks the runtime type of the
 * given fragment or context and re-runs that screen's pending action, and refreshSession starts
 * that refresh through LoginManager. The remaining helpers turn an empty value into a dash and
 * launch the dialer or an email app, treating the dash as nothing to act on.
 */
package gr.brivetia.beeasy.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.activities_contacts.MainContactsFragment;
import gr.brivetia.beeasy.activities_events.CalendarFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_more.MoreFragment;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsDetailsFragment;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.activities_primary.SplashActivity;
import gr.brivetia.beeasy.managers.LoginManager;

public class Utils {

    // Debug
    public static boolean debug = true;

    /**
     * This field is mutable and not final, so any code can change it. It is back to true only when
     * the class loads again in a new process.
     */
    public static boolean FIRST_OPEN_OF_THE_DAY = true;

    // Filter
    public static int CURRENT_FILTER_ORIGIN = -1;
    /**
     * These three codes are the values CURRENT_FILTER_ORIGIN holds, and it starts at -1, the
     * undefined one. They are plain non-final ints, so comparisons against them depend on nobody
     * reassigning them.
     */
    public static int FILTER_ORIGIN_UNDEFINED = -1;
    public static int FILTER_ORIGIN_PHONECALLS = 0;
    public static int FILTER_ORIGIN_CONTACTS = 1;


    //Globals
    public static final String TAG_CAME_FROM_NOTIFICATION = "cameFromNotification";
    /**
     * The Greek-text constants are messages shown to the user as-is. The short lowercase ones are
     * keys, and each must be the same where a value is written and where it is read.
     */
    public static final String TAG_LOGOUT_ERROR = "Αποτυχία αποσύνδεσης, λόγω προβλήματος επικοινωνίας με τον διακομιστή. Βεβαιωθείτε οτι είσαστε συνδεδεμένοι στο διαδίκτυο, και δοκιμάστε ξανά.";
    public static final String TAG_WRONG_CREDENTIALS = "Λάθος e-mail ή κωδικός";
    public static final String TAG_GENERIC_ERROR = "Σφάλμα";
    public static final String TAG_DIALOG_ERROR = "Σφάλμα σύνδεσης";
    public static final String TAG_LOGOUT_SUCCESSFUL = "Αποσύνδεση επιτυχής!";
    public static final String TAG_CALLSLIST_EXTRA = "calls_list";
    public static final String TAG_CALLSMETA_EXTRA = "calls_meta";
    public static final String TAG_EVENTSMETA_EXTRA = "eventsMeta";
    public static final String TAG_CONTACT_ID_EXTRA = "contactId";
    public static final String TAG_LOADING_DIALOG_EXTRA = "loading_dialog";
    public static final String TAG_MORE_EXTRA_PROFILE = "profile";
    public static final String TAG_LOGIN_FROM_LOGOUT = "show_logout_dialog";
    /**
     * Read from the TAG_PREFERENCES file, this key decides in the messaging service whether a
     * session exists. An empty value there is treated as logged out.
     */
    public static final String TAG_ACCESS_TOKEN = "access_token";
    public static final String TAG_CALL_ID = "call_id";
    public static final String TAG_REFRESH_TOKEN = "refresh_token";
    public static final String TAG_SELECT_APPOINTMENT = "Ραντεβού";
    public static final String TAG_SELECT_TYPE = "Επέλεξε τύπο";
    public static final String TAG_SELECT_STATUS = "Κατάσταση";
    public static final String TAG_SELECT_PARTNER = "-- Επιλέξτε --";
    public static final String TAG_SELECT_USER = "Επέλεξε χρήστη";
    public static final String TAG_STATUS_FINISHED = "Απαντημένες";
    public static final String TAG_STATUS_UNFINISHED = "Εκκρεμείς";
    public static final String TAG_WRONG_DATE_BODY = "Βεβαιωθείτε οτι δεν επιλέξατε ημερομηνία έναρξης μεταγενέστερη της ημερομηνίαςα λήξης, ή ημερομηνία λήξης προγενέστερη της ημερομηνίας έναρξης";
    public static final String TAG_WRONG_TIME_BODY = "Βεβαιωθείτε οτι δεν επιλέξατε ώρα έναρξης μεταγενέστερη της ώρας λήξης, ή ώρα λήξης προγενέστερη της ώρας έναρξης";
    public static final String TAG_MISSING_DATE_BODY = "Η επιλογή ημερομηνίας είναι υποχρεωτική";
    public static final String TAG_MISSING_TIME_BODY = "Η επιλογή ώρας είναι υποχρεωτική";
    public static final String TAG_APPOINTMENT_TRUE = "Με ραντεβού";
    public static final String TAG_APPOINTMENT_FALSE = "Χωρίς ραντεβού";
    public static final String TAG_WRONG_DATE_TITLE = "Αποτυχία επιλογής ημερομηνίας";
    public static final String TAG_WRONG_TIME_TITLE = "Αποτυχία επιλογής ώρας";
    public static final String TAG_CONTACT_ERROR_BODY = "Η επαφή δεν βρέθηκε";
    public static final String TAG_INCOMPLETE_CREDENTIALS = "Βεβαιωθείτε οτι έχετε συμπληρώσει το e-mail και τον κωδικό σας";
    public static final String TAG_UPDATE_SUCCESSFUL = "Ενημέρωση επιτυχής!";
    public static final String TAG_ADD_CONTACT_SUCCESS = "Η επαφή δημιουργήθηκε με επιτυχία";
    public static final String TAG_LOADING = "Φόρτωση δεδομένων";
    public static final String TAG_PHONECALL_EXTRA = "phonecall";
    public static final String TAG_TOKEN_EXPIRATION = "expiration_time";
    public static final String TAG_PREFERENCES = "preferences";
    /** The web API's address: a setting, which runs and tests point at their own server. */
    public static String TAG_DATABASE_URL = "https://calls.example";


    /**
     * Creates a new LoginManager on every call. Context and fragment are passed through unchanged;
     * they are the same pair that tokenRefreshed dispatches on.
     */
    public static void refreshSession(Context context, Fragment fragment){
        LoginManager loginManager = new LoginManager();
        loginManager.refreshUser(context, fragment);
    }


    public static void tokenRefreshed(Context context, Fragment fragment) {
        // The splash check stands apart from the chains below and runs whatever the fragment is. A
        // SplashActivity with a null fragment calls relog and then matches nothing in the context
        // chain.
        if(context instanceof SplashActivity){
            ((SplashActivity) context).relog();
        }
        // A non-null fragment takes precedence, and the context is then ignored apart from the
        // splash check above. Fragments of any other type do nothing. Example: a MoreFragment
        // leads to logoutClicked, which retries the logout.
        if(fragment != null){
            if(fragment instanceof MainPhonecallsFragment){
                ((MainPhonecallsFragment) fragment).performApiCall();
            }
            else if(fragment instanceof PhonecallDetailsDetailsFragment){
                ((PhonecallDetailsDetailsFragment) fragment).saveBtnClicked();
            }
            else if(fragment instanceof MainContactsFragment){
                ((MainContactsFragment) fragment).performApiCall();
            }
            else if(fragment instanceof CalendarFragment){
                ((CalendarFragment) fragment).performApiCall();
            }
            else if(fragment instanceof MoreFragment){
                ((MoreFragment) fragment).logoutClicked();
            }
        }
        else{
            // This branch is reached only with a null fragment, and the first matching activity
            // type wins. LoginActivity resumes with getProfile rather than performApiCall.
            if(context instanceof NewAppointmentActivity){
                ((NewAppointmentActivity) context).performApiCall();
            }
            else if(context instanceof MainActivity){
                ((MainActivity) context).performApiCall();
            }
            else if(context instanceof ContactDetailsActivity){
                ((ContactDetailsActivity) context).performApiCall();
            }
            else if(context instanceof LoginActivity){
                ((LoginActivity) context).getProfile();
            }
            else if(context instanceof PhonecallDetailsActivity){
                ((PhonecallDetailsActivity) context).performApiCall();
            }
        }
    }


    //--- Handlers ---//
    public static String nullToDash(String value){
        // Both null and "" become "-", while whitespace-only strings such as " " come back
        // unchanged.
        if(value == null || value.isEmpty()){
            return "-";
        }
        else{
            return value;
        }
    }

    public static void makePhonecall(Context context, String phonecalls) {
        // nullToDash(null) is always "-", so this compares against the dash placeholder. A number
        // shown as "-" produces a toast instead of opening the dialer.
        if(phonecalls.equals(Utils.nullToDash(null))){
            Toast.makeText(context, context.getString(R.string.no_number), Toast.LENGTH_SHORT).show();
        }
        else{
            // For example, "2101234567" becomes "tel:2101234567". ACTION_DIAL opens the dialer
            // with the number filled in but does not place the call.
            String uri = "tel:" + phonecalls;
            Intent intent =  new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }

    }

    public static void sendEmail(Context context, String email) {
        if(email.equals(Utils.nullToDash(null))){
            Toast.makeText(context, context.getString(R.string.no_email), Toast.LENGTH_SHORT).show();
        }
        else{
            String uri = "mailto:" + email;
            // ACTION_SENDTO with a mailto: uri limits the choice to email apps. For example,
            // "name@host" becomes "mailto:name@host".
            Intent intent =  new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        }
    }
}
