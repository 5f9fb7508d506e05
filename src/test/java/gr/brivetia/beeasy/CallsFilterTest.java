/*
 * Robolectric tests for FilterActivity and how its choices reach the calls list. MainActivity runs
 * under an ActivityController, so openFilter can pause and stop it while the filter screen is open
 * and back can restart and resume it afterwards. The filter screen leaves its choices in static
 * fields of MainPhonecallsFragment (from, to, clientid, calltypeid, hasevents, callstatus), and
 * the resumed list loads with them. Each test waits for a row count, or for the
 * cameFromFilterActivity flag and the loading dialog to clear. It then checks the rows, the static
 * fields, or the number of dialogs shown, which counts page requests.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.activities_primary.FilterActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 6, the calls filter, and its rule: the choices reach the calls request and come back. */
public class CallsFilterTest extends AppTest {
    /**
     * Lets each test move the main screen through its lifecycle by hand; controller.get() is the
     * same MainActivity throughout.
     */
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    @Before
    public void openMainScreen() throws Exception {
        signIn();
        // setup() takes the activity to resumed, and the profile extra is an empty JSON object.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("profile", "{}")).setup();
        list = controller.get().findViewById(R.id.phonecallsRecyclerView);
        // Before any test opens the filter, the first page of ten rows must be in and the calls
        // meta must be present.
        waitForRows(10);
        waitFor(() -> controller.get().getCallsMeta() != null);
    }

    private void waitForRows(int count) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /** Down to the last row, which asks for the next page. */
    private void scrollToBottom() throws InterruptedException {
        // The list is laid out by hand at 720 by 900 pixels after the jump to the last row, so
        // that smoothScrollBy has a size to scroll within.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 900);
        list.smoothScrollBy(0, 200);
    }

    /** Waits for the answer to the filter screen's search. */
    private void waitForFiltered() throws InterruptedException {
        // Used when the row count would not change: the flag is cleared and the loading dialog is
        // hidden once the filtered load has come back, whatever the count.
        waitFor(() -> !MainPhonecallsFragment.cameFromFilterActivity && !ShadowDialog.getLatestDialog().isShowing());
    }

    private FilterActivity openFilter() {
        controller.get().findViewById(R.id.toolbarButton).performClick();
        // The Intent from the toolbar button is started as its own activity, and the main screen
        // is then paused and stopped as if covered by it.
        FilterActivity filter = start(FilterActivity.class, next(controller.get()));
        controller.pause().stop();
        return filter;
    }

    /** Back from the filter screen, as when it finishes. */
    private void back(FilterActivity filter) {
        // The search and clear buttons must finish the filter screen; restart and resume then
        // bring the main screen back, and it loads with the new choices.
        assertTrue(filter.isFinishing());
        controller.restart().resume();
    }

    private static void pickDate(FilterActivity filter, int field, int year, int month, int day) throws Exception {
        filter.findViewById(field).performClick();
        // The date field opens a DatePickerDialog, and the wait ends once that dialog is the
        // latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the 1-based month is lowered by one: 12 becomes 11
        // for December.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static int selected(FilterActivity filter, int spinner) {
        return ((Spinner) filter.findViewById(spinner)).getSelectedItemPosition();
    }

    private static void select(FilterActivity filter, int spinner, int position) throws Exception {
        ((Spinner) filter.findViewById(spinner)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void callsFilter_datesFromPickers_searchFiltersTheList_clearResets() throws Exception {
        // The second page is loaded first (15 rows), so the drop to 3 rows after the search shows
        // that the filtered answer replaces the list and is not appended.
        scrollToBottom(); // filtered results start again from the first page
        waitForRows(15);
        FilterActivity filter = openFilter();
        pickDate(filter, R.id.filterDateFromEditText, 2026, 12, 14);
        pickDate(filter, R.id.filterDateToEditText, 2026, 12, 16);
        assertEquals("14-12-2026", text(filter, R.id.filterDateFromEditText));
        assertEquals("16-12-2026", text(filter, R.id.filterDateToEditText));
        filter.findViewById(R.id.filterSearchButton).performClick();
        back(filter);
        waitForRows(3); // calls of 14, 15 and 16 December

        filter = openFilter();
        // Clear empties the static dates at once, before the main screen has resumed.
        filter.findViewById(R.id.filterClearButton).performClick();
        assertEquals("", MainPhonecallsFragment.from);
        assertEquals("", MainPhonecallsFragment.to);
        back(filter);
        // The list is back to the unfiltered first page of ten.
        waitForRows(10);
    }

    @Test
    public void callsFilter_longPressEmptiesBothDates_searchDropsThem() throws Exception {
        FilterActivity filter = openFilter();
        pickDate(filter, R.id.filterDateFromEditText, 2026, 12, 14);
        pickDate(filter, R.id.filterDateToEditText, 2026, 12, 16);
        // A long press empties a date field, and the search that follows clears both static dates.
        filter.findViewById(R.id.filterDateFromEditText).performLongClick();
        filter.findViewById(R.id.filterDateToEditText).performLongClick();
        assertEquals("", text(filter, R.id.filterDateFromEditText));
        assertEquals("", text(filter, R.id.filterDateToEditText));
        filter.findViewById(R.id.filterSearchButton).performClick();
        assertEquals("", MainPhonecallsFragment.from);
        assertEquals("", MainPhonecallsFragment.to);
        back(filter);
        // The count is 10 before and after, so the end of the load is found by the flag and the
        // dialog, not by the count.
        waitForFiltered();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void callsFilter_exactlyTenCalls_pagingEndsOnTheEmptyPageAfterThem() throws Exception {
        FilterActivity filter = openFilter();
        // 1 to 14 December holds exactly ten calls, one full page.
        pickDate(filter, R.id.filterDateFromEditText, 2026, 12, 1);
        pickDate(filter, R.id.filterDateToEditText, 2026, 12, 14);
        filter.findViewById(R.id.filterSearchButton).performClick();
        back(filter);
        waitForFiltered(); // calls 1 to 10
        // Each page request shows one loading dialog, so this size is the baseline for counting
        // requests.
        int requests = ShadowDialog.getShownDialogs().size();
        scrollToBottom();
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size()); // the page at offset 10,
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // which is empty
        // After the empty page, a further scroll at the bottom asks for nothing, so the count
        // stays at requests + 1 and the rows stay at 10.
        scrollToBottom();
        waitFor(() -> true);
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void callsFilter_choicesReachTheCallsRequest_andComeBackIntoTheFilterScreen() throws Exception {
        FilterActivity filter = openFilter();
        pickDate(filter, R.id.filterDateFromEditText, 2026, 12, 2);
        select(filter, R.id.filterContactSelectionSpinner, 2);      // Μαρία Νικολάου, id 2
        select(filter, R.id.filterTypeSelectionSpinner, 2);         // Ραντεβού, id 2
        select(filter, R.id.filterAppointmentSelectionSpinner, 2);  // with an appointment
        select(filter, R.id.filterStateSelectionSpinner, 1);        // pending
        filter.findViewById(R.id.filterSearchButton).performClick();
        back(filter);
        // One call matches the from date and all four choices, and its contact name is checked.
        waitForRows(1);
        assertEquals("Ελένη Ευαγγέλου", ((android.widget.TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.pRNTV)).getText().toString());

        filter = openFilter();
        waitFor(() -> true);
        // Reopening shows the choices restored from the fragment's static fields, at the same date
        // and spinner positions.
        assertEquals("02-12-2026", text(filter, R.id.filterDateFromEditText));
        assertEquals(2, selected(filter, R.id.filterContactSelectionSpinner));
        assertEquals(2, selected(filter, R.id.filterTypeSelectionSpinner));
        assertEquals(2, selected(filter, R.id.filterAppointmentSelectionSpinner));
        assertEquals(1, selected(filter, R.id.filterStateSelectionSpinner));
        filter.findViewById(R.id.filterSearchButton).performClick(); // unchanged, it keeps them
        // Positions map to request values: contact position 2 gives id "2", type position 2 gives
        // id "2", appointment position 2 gives hasevents "1", and state position 1 (pending) gives
        // callstatus "0".
        assertEquals("2", MainPhonecallsFragment.clientid);
        assertEquals("2", MainPhonecallsFragment.calltypeid);
        assertEquals("1", MainPhonecallsFragment.hasevents);
        assertEquals("0", MainPhonecallsFragment.callstatus);
        assertEquals("02-12-2026", MainPhonecallsFragment.from);
    }
}
