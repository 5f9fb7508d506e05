/*
 * Drives MainActivity after sign-in: the first loads behind a loading dialog, switching bottom
 * navigation tabs, surviving recreation, and forwarding a call_id to the call details screen. The
 * helper open adds a profile extra, checks that the first shown dialog is the loading one and
 * waits until it hides. Only after that do the tests read the loaded meta data, contacts and the
 * next started activity.
 */
package gr.brivetia.beeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.AddNewContactActivity;
import gr.brivetia.beeasy.activities_contacts.MainContactsFragment;
import gr.brivetia.beeasy.activities_events.CalendarFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_more.MoreFragment;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.FilterActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 4, the main screen. */
public class MainScreenTest extends AppTest {

    /**
     * The profile JSON is added here to whatever intent the caller passes. The first shown dialog
     * is taken as the loading dialog, so this fails if another dialog shows before it.
     */
    private MainActivity open(Intent intent) throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, intent.putExtra("profile", "{\"firstName\":\"Γιώργος\"}"));
        SweetAlertDialog loading = (SweetAlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Φόρτωση δεδομένων", loading.getTitleText());
        waitFor(() -> !loading.isShowing());
        return main;
    }

    @Test
    public void mainScreen_loadsBehindDialog_thenTabsSwitchTitleAndToolbarButton() throws Exception {
        MainActivity main = open(new Intent());
        // all three loads are in; the device token attempt (no Play services here) did not block them
        assertEquals(3, main.getCallsMeta().getUsers().size());
        assertEquals(3, main.getEventsMeta().getEventCallTypes().size());
        assertEquals(12, main.getContactsAll().size());
        assertFalse(Utils.FIRST_OPEN_OF_THE_DAY);
        // With no call_id extra, nothing else is started once loading ends, so next returns null.
        assertNull(next(main));

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Each row holds the menu item id, the expected toolbar title, the fragment class placed
        // in the container, and the activity the toolbar button should start, or null where the
        // button is not clicked.
        Object[][] tabs = {
                {R.id.navigation_contacts, "Επαφές", MainContactsFragment.class, AddNewContactActivity.class},
                {R.id.navigation_calendar, "Ημερολόγιο", CalendarFragment.class, NewAppointmentActivity.class},
                {R.id.navigation_more, "Περισσότερα", MoreFragment.class, null},
                {R.id.navigation_phonecalls, "Κλήσεις", MainPhonecallsFragment.class, FilterActivity.class}};
        for (Object[] tab : tabs) {
            navigation.setSelectedItemId((Integer) tab[0]);
            // The condition is always true, so the wait ends at its first check; the title and
            // fragment are read only after that.
            waitFor(() -> true);
            assertEquals(tab[1], text(main, R.id.toolbarTitle));
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer);
            assertTrue(((Class<?>) tab[2]).isInstance(shown));
            // The More row has no activity to check, so its toolbar button is not clicked.
            if (tab[3] != null) {
                main.findViewById(R.id.toolbarButton).performClick();
                // Compared by component class name, so only the target activity matters, not the
                // extras.
                assertEquals(((Class<?>) tab[3]).getName(), next(main).getComponent().getClassName());
            }
        }
    }

    @Test
    public void mainScreen_recreated_keepsItsTabWithOneFragment() throws Exception {
        signIn();
        // A controller is used instead of start so the same activity can be recreated later. The
        // profile here is an empty JSON object.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("profile", "{}")).setup();
        // The contacts list being set is the sign that loading is done before a tab is chosen.
        waitFor(() -> controller.get().getContactsAll() != null);
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        waitFor(() -> true);
        // recreate destroys and rebuilds the activity with its saved state, so the chosen tab has
        // to come back from that state.
        MainActivity main = controller.recreate().get(); // as after a rotation
        waitFor(() -> main.getContactsAll() != null);
        // Counting fragments in the container catches a restored fragment sitting beside a newly
        // added one; exactly one must remain.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.mainActivityFragmentContainer).count());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer) instanceof MainContactsFragment);
        assertEquals("Επαφές", text(main, R.id.toolbarTitle));
        // The toolbar button must still lead to the contacts tab's activity after recreation.
        main.findViewById(R.id.toolbarButton).performClick();
        assertEquals(AddNewContactActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void mainScreen_withCallId_opensThatCallAfterTheThreeLoads() throws Exception {
        // open waits out the loading dialog before the details launch is checked.
        MainActivity main = open(new Intent().putExtra("call_id", "7"));
        // The details screen gets the same call id plus a cameFromNotification extra of yes.
        Intent details = next(main);
        assertEquals(PhonecallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7", details.getStringExtra("call_id"));
        assertEquals("yes", details.getStringExtra("cameFromNotification"));
        // Contacts are checked too, so opening the details did not cut the loads short.
        assertEquals(12, main.getContactsAll().size());
    }
}
