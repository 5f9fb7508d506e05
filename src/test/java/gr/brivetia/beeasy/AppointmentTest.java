/*
 * Drives NewAppointmentActivity through its views against the in-process web API, then checks what
 * the API holds afterwards. Each test signs in, passes the events meta as a JSON extra, and waits
 * on the main looper between steps. Pickers are found by their fragment tags and confirmed with
 * their positive button. Dialogs are checked by title and text, then dismissed. The cases cover a
 * new event, an edited and then deleted one, a failed contacts load, and date and time checks that
 * must send nothing.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;

import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.models.Event.Event;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Job 14, the appointment screen, new and loaded for editing; today is 17 December 2026. */
public class AppointmentTest extends AppTest {

    /**
     * Holds the Authorization header value that stored and the list query reuse, so each test sets
     * it before calling them.
     */
    private String bearer;
    private NewAppointmentActivity screen;

    /** Opens the screen with the extras the main screen and the calendar send. */
    private void open(String eventId, String contactName) throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        // The screen takes the event types as a JSON string extra, so the meta is fetched from the
        // API and serialised with Gson first.
        Intent intent = new Intent().putExtra("eventsMeta", new Gson().toJson(web().getEventsMeta(bearer).execute().body()));
        // With an id the screen loads that event for editing; without one it opens empty as a new
        // appointment.
        if (eventId != null) {
            intent.putExtra("eventId", eventId).putExtra("contactName", contactName);
        }
        // A phone's screen is in touch mode, where a field that becomes visible takes no focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        screen = start(NewAppointmentActivity.class, intent);
        // Loading is done once the contact field has its adapter and no SweetAlert dialog is
        // showing.
        waitFor(() -> contact().getAdapter() != null && dialog() == null);
    }

    private AutoCompleteTextView contact() {
        return screen.findViewById(R.id.appointmentContactEditText);
    }

    /**
     * Returns null once the dialog fragment is removed, which pickDate and pickTime use to know
     * that the picker has closed.
     */
    private DialogFragment picker(String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a date field and sets its picker (month 1-12). */
    private void pickDate(int field, int year, int month, int day) throws Exception {
        screen.findViewById(field).performClick();
        waitFor(() -> picker("datePicker") != null);
        DatePickerDialog dialog = (DatePickerDialog) picker("datePicker").getDialog();
        // DatePickerDialog months are zero-based, so month 12 becomes 11 here; pickDate(field,
        // 2026, 12, 22) sets 22 December 2026.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker("datePicker") == null);
    }

    private void pickTime(int field, int hour, int minute) throws Exception {
        screen.findViewById(field).performClick();
        waitFor(() -> picker("timePicker") != null);
        TimePickerDialog dialog = (TimePickerDialog) picker("timePicker").getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker("timePicker") == null);
    }

    private void select(int spinner, int position) throws Exception {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // The condition is already true, but waitFor still runs the main looper until idle once,
        // so work queued by setSelection runs before the next step.
        waitFor(() -> true);
    }

    private void save() throws Exception {
        screen.findViewById(R.id.appointmentSaveButton).performClick();
        // Waits for any shown dialog, either a validation error or a result; callers then tell
        // which one it is with expect or waitForDialog.
        waitFor(() -> dialog() != null);
    }

    /** The shown dialog has this title and text; closes it. */
    private void expect(String title, String content) throws Exception {
        waitForDialog(title);
        assertEquals(content, dialog().getContentText());
        // Dismissing makes dialog() return null again, so a later wait for the same title can't
        // match this old dialog.
        dialog().dismiss();
    }

    private Event stored(String id) throws Exception {
        // Reads the event back through the API rather than the screen, so the assertions check
        // what was actually sent.
        return web().getEventsDetails(bearer, id).execute().body();
    }

    @Test
    public void appointment_new_savedWithAllItsFields() throws Exception {
        open(null, null);
        assertEquals(View.GONE, screen.findViewById(R.id.appointmentDeleteButton).getVisibility());
        // The 13 entries are the add-new-contact item at position 0 followed by 12 loaded
        // contacts.
        assertEquals(13, contact().getAdapter().getCount());
        assertEquals(screen.getString(R.string.addNewContact), contact().getAdapter().getItem(0));
        ((EditText) screen.findViewById(R.id.appointmentTitleEditText)).setText("Γνωριμία");
        pickDate(R.id.appointmentDateEditText, 2026, 12, 22);
        pickTime(R.id.appointmentTimeFromEditText, 10, 0);
        pickTime(R.id.appointmentTimeToEditText, 11, 30);
        assertEquals("22-12-2026", text(screen, R.id.appointmentDateEditText));
        assertEquals("11:30", text(screen, R.id.appointmentTimeToEditText));
        select(R.id.appointmentTypeSpinner, 1);
        // Choosing a notification makes the notification date and time fields visible; position 1
        // is stored as notificationType "1".
        select(R.id.appointmentNotificationSpinner, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appointmentNotificationDateEditText).getVisibility());
        pickDate(R.id.appointmentNotificationDateEditText, 2026, 12, 22);
        pickTime(R.id.appointmentNotificationTimeEditText, 9, 0);
        ((Switch) screen.findViewById(R.id.appointmentConfirmationSwitch)).setChecked(true);
        // Puts the name at adapter position 6 into the field as if typed; the save resolves it to
        // the contact whose first name is Ζωή.
        contact().setText((String) contact().getAdapter().getItem(6));
        save();
        waitForDialog("Ενημέρωση επιτυχής!");

        // The new event is read back under id "5", so this test depends on the events and ids the
        // API starts with.
        Event saved = stored("5");
        assertEquals("Γνωριμία", saved.getTitle());
        // The picked date and times are joined into start and end, and come back with seconds:
        // 22-12-2026 at 10:00 reads as "2026-12-22T10:00:00".
        assertEquals("2026-12-22T10:00:00", saved.getStart());
        assertEquals("2026-12-22T11:30:00", saved.getEnd());
        assertEquals("Συνάντηση", saved.getEventCallType().getTitle());
        assertEquals("1", saved.getNotificationType());
        assertEquals("2026-12-22T09:00:00", saved.getNotificationDate());
        assertEquals("true", saved.getConfirmed());
        assertEquals("Ζωή", saved.getContact().getFirstName());
        // Confirming the result dialog finishes the screen, and that is checked right after the
        // click.
        dialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appointment_contactsNotLoaded_lookupAndSaveFindNoContact() throws Exception {
        bearer = "Bearer " + signIn().getAccessToken();
        Intent intent = new Intent().putExtra("eventsMeta", new Gson().toJson(web().getEventsMeta(bearer).execute().body()));
        // With the API stopped before the screen starts, the contacts request and every later
        // request fail.
        api.stop(); // the contacts request fails
        screen = start(NewAppointmentActivity.class, intent);
        waitForDialog("Σφάλμα σύνδεσης");
        dialog().dismiss();
        // No contacts were loaded, so no typed name can match, and both the lookup button and the
        // save report the same not-found text.
        contact().setText("Ζωή Ζαχαρίου");
        screen.findViewById(R.id.appointmentContactLookupImageButton).performClick();
        assertEquals("Η επαφή δεν βρέθηκε", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.appointmentDateEditText, 2026, 12, 22);
        pickTime(R.id.appointmentTimeFromEditText, 10, 0);
        pickTime(R.id.appointmentTimeToEditText, 11, 0);
        save();
        expect("Σφάλμα", "Η επαφή δεν βρέθηκε");
        // The save stops before any request: no dialog is left, no loading dialog is held, and the
        // screen stays open.
        assertTrue(dialog() == null && screen.loadingDialog == null && !screen.isFinishing());
    }

    @Test
    public void appointment_edit_loadsSavesAndDeletes() throws Exception {
        open("3", "Ελένη Ευαγγέλου");
        assertEquals("Επίσκεψη στο κατάστημα", text(screen, R.id.appointmentTitleEditText));
        // The loaded start is shown split into a dd-MM-yyyy date and an HH:mm time.
        assertEquals("18-12-2026", text(screen, R.id.appointmentDateEditText));
        assertEquals("10:00", text(screen, R.id.appointmentTimeFromEditText));
        assertEquals("11:00", text(screen, R.id.appointmentTimeToEditText));
        // assertEquals with a String matches only a String, so the spinner items must be the
        // titles as plain strings.
        assertEquals("Επίσκεψη", ((Spinner) screen.findViewById(R.id.appointmentTypeSpinner)).getSelectedItem());
        assertEquals("SMS", ((Spinner) screen.findViewById(R.id.appointmentNotificationSpinner)).getSelectedItem());
        assertEquals("18-12-2026", text(screen, R.id.appointmentNotificationDateEditText));
        assertEquals("09:00", text(screen, R.id.appointmentNotificationTimeEditText));
        ((EditText) screen.findViewById(R.id.appointmentTitleEditText)).setText("Επίσκεψη και παράδοση");
        // Only the title and end time change; the date, start, notification and contact kept from
        // loading are sent back as they were.
        pickTime(R.id.appointmentTimeToEditText, 12, 0);
        save();
        waitForDialog("Ενημέρωση επιτυχής!");
        Event saved = stored("3");
        assertEquals("Επίσκεψη και παράδοση", saved.getTitle());
        assertEquals("2026-12-18T12:00:00", saved.getEnd());
        // The SMS choice was loaded and left alone, and it goes back as notificationType "2".
        assertEquals("2", saved.getNotificationType());
        assertEquals("Ελένη", saved.getContact().getFirstName());

        // A fresh screen on the same event is used for the delete; its delete button is hidden
        // only for a new event.
        open("3", "Ελένη Ευαγγέλου");
        screen.findViewById(R.id.appointmentDeleteButton).performClick();
        waitFor(() -> screen.isFinishing());
        // After the delete, the details call answers 404, so the event is gone from the API.
        assertEquals(404, web().getEventsDetails(bearer, "3").execute().code());
    }

    @Test
    public void appointment_emptyAndMismatchedDatesAndTimes_showTheirDialogsAndSendNothing() throws Exception {
        open(null, null);
        // A notification chosen before the date and times are filled is refused, and the spinner
        // then falls back to position 0.
        select(R.id.appointmentNotificationSpinner, 1);
        expect("Σφάλμα", "Παρακαλώ συμπληρώστε το υπόλοιπα πεδία πρώτα.");
        waitFor(() -> ((Spinner) screen.findViewById(R.id.appointmentNotificationSpinner)).getSelectedItemPosition() == 0);
        save();
        expect("Αποτυχία επιλογής ημερομηνίας", "Η επιλογή ημερομηνίας είναι υποχρεωτική");
        pickDate(R.id.appointmentDateEditText, 2026, 12, 22);
        save();
        expect("Αποτυχία επιλογής ώρας", "Η επιλογή ώρας είναι υποχρεωτική");
        pickTime(R.id.appointmentTimeFromEditText, 10, 0);
        // An end time of 9:00 before the 10:00 start is rejected as soon as it is picked, and the
        // end field is cleared.
        pickTime(R.id.appointmentTimeToEditText, 9, 0);
        expect("Αποτυχία επιλογής ώρας", "Βεβαιωθείτε οτι δεν επιλέξατε ώρα έναρξης μεταγενέστερη της ώρας λήξης, ή ώρα λήξης προγενέστερη της ώρας έναρξης");
        assertEquals("", text(screen, R.id.appointmentTimeToEditText));
        pickTime(R.id.appointmentTimeToEditText, 11, 0);

        // Position 2 shows the notification fields again, and they need their own date and time
        // before a save.
        select(R.id.appointmentNotificationSpinner, 2);
        save();
        expect("Αποτυχία επιλογής ημερομηνίας", "Η επιλογή ημερομηνίας είναι υποχρεωτική");
        // A notification date after the appointment day (23 against 22 December) is rejected on
        // pick, and the field is cleared.
        pickDate(R.id.appointmentNotificationDateEditText, 2026, 12, 23);
        waitForDialog("Αποτυχία επιλογής ημερομηνίας");
        assertEquals("", text(screen, R.id.appointmentNotificationDateEditText));
        dialog().dismiss();
        pickDate(R.id.appointmentNotificationDateEditText, 2026, 12, 22);
        save();
        expect("Αποτυχία επιλογής ώρας", "Η επιλογή ώρας είναι υποχρεωτική");
        // 10:30 on the appointment day falls after its 10:00 start, so this time is rejected and
        // cleared too.
        pickTime(R.id.appointmentNotificationTimeEditText, 10, 30);
        expect("Αποτυχία επιλογής ώρας", "Η ειδοποίηση για το ραντεβού δεν μπορεί να γίνει μετά την έναρξή του.");
        assertEquals("", text(screen, R.id.appointmentNotificationTimeEditText));
        // The December to January list still returns 4 events, showing that none of the refused
        // saves reached the API.
        assertEquals(4, web().getEventsList(bearer, "1-12-2026", "1-1-2027", null, null, null, null).execute().body().size());
    }
}
