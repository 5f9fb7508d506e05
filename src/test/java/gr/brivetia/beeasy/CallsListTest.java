/*
 * Robolectric tests for the calls list on the main screen, which openMainScreen signs in to and
 * opens, waiting for the first page of ten rows. row() scrolls to a position, lays the list out at
 * a fixed size and returns the bound row view. scrollToBottom uses it on the last row and then
 * scrolls on, the move that asks for the next page. The first test checks the newest-first order,
 * the contact search box with its suggestions, and the Intents that a row and its phone button
 * start. The second counts loading dialogs to show that paging stops after a page shorter than
 * ten.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 5, the calls list, and its paging rule. */
public class CallsListTest extends AppTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openMainScreen() throws Exception {
        signIn();
        main = start(MainActivity.class, new Intent().putExtra("profile", "{}"));
        list = main.findViewById(R.id.phonecallsRecyclerView);
        waitForRows(10);
    }

    private void waitForRows(int count) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private View row(int position) {
        // Measuring and laying out at 720 by 900 pixels after the scroll binds the holder for the
        // position, so findViewHolderForAdapterPosition can return it without a wait.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 900);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row and on, as a user's fling at the bottom does. */
    private void scrollToBottom() throws InterruptedException {
        row(list.getAdapter().getItemCount() - 1);
        list.smoothScrollBy(0, 200);
        waitFor(() -> true);
    }

    @Test
    public void callsList_newestFirst_searchByClientAndClear_rowOpensDetails_phoneDials() throws Exception {
        // Row 0 is the newest call, from 17 December 2026 at 10:20.
        assertEquals("Σοφία Σωτηρίου", text(row(0), R.id.pRNTV));
        assertEquals("2026-12-17", text(row(0), R.id.pHRDTV));
        assertEquals("10:20", text(row(0), R.id.pHRTTV));
        assertEquals("Ερώτηση για εγγύηση.", text(row(0), R.id.pHRMTV));

        AutoCompleteTextView search = main.findViewById(R.id.phonecallsSearchTextView);
        // A click on the search box fills its suggestions, 12 of them.
        search.performClick();
        assertEquals(12, search.getAdapter().getCount());
        search.setText("Βασ");
        // Typing "Βασ" narrows the suggestions to one, and the wait also needs the popup showing
        // before a selection can be made.
        waitFor(() -> search.getAdapter().getCount() == 1 && search.isPopupShowing());
        search.setListSelection(0);
        // performCompletion puts the selected suggestion in the box, and the list then loads only
        // that client's two calls.
        search.performCompletion();
        assertEquals("Βασιλική Βλάχου", search.getText().toString());
        waitForRows(2);
        assertEquals("Βασιλική Βλάχου", text(row(1), R.id.pRNTV));
        assertEquals("2026-12-02", text(row(1), R.id.pHRDTV));

        // Emptying the box reloads the unfiltered first page.
        search.setText("");
        waitForRows(10);
        // Row 3 holds call 11; its pCRL view opens the details screen with the call as JSON in the
        // phonecall extra.
        row(3).findViewById(R.id.pCRL).performClick();
        Intent details = next(main);
        assertEquals(PhonecallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("phonecall").contains("\"id\":\"11\""));
        // Row 3's pRIB button dials that call's number.
        row(3).findViewById(R.id.pRIB).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2100000010", dial.getDataString());
    }

    @Test
    public void callsList_paging_appendsNextPageThenStopsAfterAShortOne() throws Exception {
        // The number of dialogs shown so far, the baseline for counting page requests, since each
        // request shows one.
        int requests = ShadowDialog.getShownDialogs().size();
        scrollToBottom();
        waitForRows(15);
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Σοφία Σωτηρίου", text(row(0), R.id.pRNTV));
        // Rows 10 to 14 are the second page, appended after the first ten.
        assertEquals("Δήμητρα Δημητρίου", text(row(10), R.id.pRNTV));
        assertEquals("Αλέξανδρος Αθανασίου", text(row(13), R.id.pRNTV));
        assertEquals("-", text(row(14), R.id.pRNTV)); // a number that no contact holds

        scrollToBottom();
        assertEquals(requests + 1, ShadowDialog.getShownDialogs().size()); // 5 < 10: no third page asked
        assertEquals(15, list.getAdapter().getItemCount());
    }
}
