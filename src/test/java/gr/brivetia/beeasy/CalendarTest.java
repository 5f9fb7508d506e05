/*
 * Robolectric tests drive the calendar tab of the main screen. openCalendar signs in, starts
 * MainActivity, switches the bottom navigation to the calendar and waits for the day list, so it
 * must run first in each test: every helper reads views through the main field it sets. The tests
 * read the month title, the day strip and the day's appointment rows. They click rows and check
 * the Intents that next(main) hands back. The second test also checks the static from and to
 * strings that CalendarFragment holds after month changes and day picks.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import gr.brivetia.beeasy.activities_events.CalendarFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 13, the calendar tab, on a phone-sized screen; today is 17 December 2026. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest extends AppTest {

    /**
     * Set by openCalendar; list, row and month all read through it and would throw a
     * NullPointerException if used before it.
     */
    private MainActivity main;

    private void openCalendar() throws Exception {
        signIn();
        main = start(MainActivity.class, new Intent());
        // The tab is switched only after the activity holds both the calls meta and the events
        // meta.
        waitFor(() -> main.getCallsMeta() != null && main.getEventsMeta() != null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        // The wait ends once the day list has an adapter and dialog() returns null, so the first
        // assertions read the loaded day and not an empty list.
        waitFor(() -> list(R.id.dayEventsRecy) != null && list(R.id.dayEventsRecy).getAdapter() != null && dialog() == null);
    }

    /**
     * Looks the list up afresh on each call, so no reference is kept across tab or month changes.
     */
    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    /**
     * A RecyclerView binds holders only for positions it shows, so it scrolls first and then polls
     * until the holder for that adapter position exists; for example, position 16 in the day strip
     * is the 17th.
     */
    private View row(int list, int position) throws InterruptedException {
        list(list).scrollToPosition(position);
        waitFor(() -> list(list).findViewHolderForAdapterPosition(position) != null);
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a day in the strip and waits for its appointments. */
    private void pickDay(int day) throws InterruptedException {
        // Days are 1-based and strip positions 0-based, so day 18 is position 17; the click goes
        // to the column container inside that row.
        row(R.id.monthDaysRecy, day - 1).findViewById(R.id.monthDaysRecyColumnContainer).performClick();
        // The pick ends when dialog() is null again, at which point the new day's appointments are
        // in the list.
        waitFor(() -> dialog() == null);
    }

    private String month() {
        return text(main, R.id.monthTitle);
    }

    @Test
    public void calendar_dayListsAppointmentsInTimeOrderAndOpensThem() throws Exception {
        openCalendar();
        assertEquals("Δεκέμβριος 2026", month());
        // One item per day of December, 31 in all.
        assertEquals(31, list(R.id.monthDaysRecy).getAdapter().getItemCount());
        // Position 16 holds the 17th, today, with its short weekday name underneath.
        assertEquals("17", text(row(R.id.monthDaysRecy, 16), R.id.monthDaysRecyColumnDayNumber));
        assertEquals("Thu", text(row(R.id.monthDaysRecy, 16), R.id.monthDaysRecyColumnDayName));
        // Today's two appointments are listed by start time, 11:00 before 15:00.
        assertEquals(2, list(R.id.dayEventsRecy).getAdapter().getItemCount());
        assertEquals("11:00 - 12:00", text(row(R.id.dayEventsRecy, 0), R.id.dayEventsRecyRowTime));
        assertEquals("Συνάντηση με Νίκο Νικολαΐδη", text(row(R.id.dayEventsRecy, 0), R.id.dayEventsRecyRowTitle));
        assertEquals("15:00 - 15:30", text(row(R.id.dayEventsRecy, 1), R.id.dayEventsRecyRowTime));

        // An appointment without a call opens for editing.
        row(R.id.dayEventsRecy, 1).findViewById(R.id.dayEventsRecyRowContainer).performClick();
        Intent edit = next(main);
        assertEquals(NewAppointmentActivity.class.getName(), edit.getComponent().getClassName());
        // The row's click passes the event's id as the string extra eventId.
        assertEquals("2", edit.getStringExtra("eventId"));
        // Starting the editor from that same Intent shows the form filled in for event 2; the
        // title is polled because it arrives after the activity starts.
        NewAppointmentActivity appointment = start(NewAppointmentActivity.class, edit);
        waitFor(() -> "Τηλεφωνική ενημέρωση".equals(text(appointment, R.id.appointmentTitleEditText)));
        assertEquals("Σοφία Σωτηρίου", text(appointment, R.id.appointmentContactEditText));

        // One tied to a call asks whether to open the call or the appointment.
        row(R.id.dayEventsRecy, 0).findViewById(R.id.dayEventsRecyRowContainer).performClick();
        // The question is a dialog, so the latest shown dialog is taken and its call button is
        // clicked; the resulting Intent carries the linked call's id, 13, as call_id.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.editCallButton).performClick();
        Intent call = next(main);
        assertEquals(PhonecallDetailsActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13", call.getStringExtra("call_id"));
        // A second click on the same row shows a fresh dialog, and its event button leads to the
        // appointment editor with eventId 1 instead.
        row(R.id.dayEventsRecy, 0).findViewById(R.id.dayEventsRecyRowContainer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editEventButton).performClick();
        assertEquals("1", next(main).getStringExtra("eventId"));

        // The 18th has one appointment.
        pickDay(18);
        assertEquals(1, list(R.id.dayEventsRecy).getAdapter().getItemCount());
        assertEquals("Επίσκεψη στο κατάστημα", text(row(R.id.dayEventsRecy, 0), R.id.dayEventsRecyRowTitle));
    }

    @Test
    public void calendar_monthChangeWrapsTheYearAndRequestsTheDay() throws Exception {
        openCalendar();
        // From December, the next month wraps to January 2027, keeps day 17 and asks for 17-1-2027
        // up to the day after.
        main.findViewById(R.id.monthNext).performClick();
        waitFor(() -> dialog() == null);
        assertEquals("Ιανουάριος 2027", month());
        assertEquals("17-1-2027", CalendarFragment.from);
        assertEquals("18-1-2027", CalendarFragment.to);
        assertEquals(0, list(R.id.dayEventsRecy).getAdapter().getItemCount());

        // Going back restores December and today's two appointments, with the range again running
        // from the 17th to the 18th.
        main.findViewById(R.id.monthPrevious).performClick();
        waitFor(() -> dialog() == null);
        assertEquals("Δεκέμβριος 2026", month());
        assertEquals("17-12-2026", CalendarFragment.from);
        assertEquals("18-12-2026", CalendarFragment.to);
        assertEquals(2, list(R.id.dayEventsRecy).getAdapter().getItemCount());

        // The last day of the year asks up to the first day of the next.
        pickDay(31);
        assertEquals("31-12-2026", CalendarFragment.from);
        assertEquals("1-1-2027", CalendarFragment.to);
    }
}
