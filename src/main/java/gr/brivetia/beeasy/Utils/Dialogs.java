/*
 * Builds the app's SweetAlert pop-ups for login, logout, loading, date and time validation and
 * update results, with user-facing text in Greek. Most methods create and show a dialog at once
 * and return nothing. loadingDialog, updateSuccessful and addNewContactSuccessful instead return
 * the configured dialog unshown, so the caller must call show() and, for the progress dialog, also
 * dismiss it when the work ends. Every method passes the given context straight to the dialog
 * constructor.
 */
package gr.brivetia.beeasy.Utils;

import android.content.Context;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;

/**
 * Holds only static methods and no state, and every call creates a new dialog instance.
 */
public class Dialogs {

    public static void wrongPasswordOrEmail(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Σφάλμα σύνδεσης")
                .setContentText("Λάθος e-mail ή κωδικός")
                .show();
    }

    /**
     * Uses the warning type rather than error, since the input is incomplete rather than rejected.
     */
    public static void incompleteCredentials(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Σφάλμα σύνδεσης")
                .setContentText("Βεβαιωθείτε οτι έχετε συμπληρώσει το e-mail και τον κωδικό σας")
                .show();
    }

    /**
     * Has a title only and no content text, so the user is given no cause.
     */
    public static void genericConnectionError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Σφάλμα σύνδεσης")
                .show();
    }

    public static void logoutSuccessful(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Αποσύνδεση επιτυχής!")
                .show();
    }

    /**
     * The message also tells the user to check the internet connection and try again.
     */
    public static void logoutError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Σφάλμα σύνδεσης")
                .setContentText("Αποτυχία αποσύνδεσης, λόγω προβλήματος επικοινωνίας με τον διακομιστή. " +
                        "Βεβαιωθείτε οτι είσαστε συνδεδεμένοι στο διαδίκτυο, και δοκιμάστε ξανά.")
                .show();
    }

    /**
     * The progress type shows a spinner. The dialog is not shown here, so the caller decides when
     * it appears and must keep the reference to dismiss it.
     */
    public static SweetAlertDialog loadingDialog(Context context) {
        return new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Φόρτωση δεδομένων");
    }

    /**
     * One message covers both invalid orders: a start time later than the end, or an end time
     * earlier than the start.
     */
    public static void timeMismatchError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Αποτυχία επιλογής ώρας")
                .setContentText("Βεβαιωθείτε οτι δεν επιλέξατε ώρα έναρξης μεταγενέστερη της ώρας λήξης, ή ώρα λήξης προγενέστερη της ώρας έναρξης")
                .show();
    }

    /**
     * Says that a reminder for the appointment cannot be set after the appointment starts.
     */
    public static void timeMismatchNotificationError(Context context){
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Αποτυχία επιλογής ώρας")
                .setContentText("Η ειδοποίηση για το ραντεβού δεν μπορεί να γίνει μετά την έναρξή του.")
                .show();
    }

    public static void dateMismatchError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Αποτυχία επιλογής ημερομηνίας")
                .setContentText("Βεβαιωθείτε οτι δεν επιλέξατε ημερομηνία έναρξης μεταγενέστερη της ημερομηνίαςα λήξης, ή ημερομηνία λήξης προγενέστερη της ημερομηνίας έναρξης")
                .show();
    }

    /**
     * Asks the user to fill in the other fields first, with a generic error title.
     */
    public static void dateFirstMissingErrorNotification(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("Σφάλμα")
                .setContentText("Παρακαλώ συμπληρώστε το υπόλοιπα πεδία πρώτα.")
                .show();
    }

    /**
     * Returned unshown so the caller can add listeners or other settings before calling show().
     */
    public static SweetAlertDialog updateSuccessful(Context context) {
        return new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Ενημέρωση επιτυχής!");
    }

    public static void dateEmptyError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Αποτυχία επιλογής ημερομηνίας")
                .setContentText("Η επιλογή ημερομηνίας είναι υποχρεωτική")
                .show();
    }

    public static void timeEmptyError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Αποτυχία επιλογής ώρας")
                .setContentText("Η επιλογή ώρας είναι υποχρεωτική")
                .show();
    }

    public static void contactNotFoundError(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText("Σφάλμα")
                .setContentText("Η επαφή δεν βρέθηκε")
                .show();
    }

    /**
     * Uses the single-argument constructor, which gives the library's normal type. The title comes
     * from a string resource and so follows the app's resources, while the content text is fixed.
     */
    public static void aboutUsDialog(Context context){
        new SweetAlertDialog(context)
                .setTitleText(context.getResources().getString(R.string.aboutus))
                .setContentText("Powered by Example Labs®")
                .show();
    }

    /**
     * Has the same title as updateSuccessful plus a line confirming the contact was created, and
     * is likewise returned unshown.
     */
    public static SweetAlertDialog addNewContactSuccessful(Context context){
        return new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Ενημέρωση επιτυχής!")
                        .setContentText("Η επαφή δημιουργήθηκε με επιτυχία");
    }
}
