/*
 * Hosts the app's four bottom-navigation tabs (calls, contacts, calendar, more) in one fragment
 * container and loads the data those tabs share. onCreate shows a loading dialog that cannot be
 * cancelled, then performApiCall starts three manager requests. The three public callbacks each
 * store a non-null result and bump a counter, and the third completion dismisses the dialog.
 * currentTab is set by the navigation listener and kept across recreation, and it decides what the
 * toolbar button opens. Fragments reach the cached calls meta, events meta, calls list and sorted
 * contacts through the public getters and setter.
 */
package gr.brivetia.beeasy.activities_primary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.AddNewContactActivity;
import gr.brivetia.beeasy.activities_contacts.MainContactsFragment;
import gr.brivetia.beeasy.activities_events.CalendarFragment;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_more.MoreFragment;
import gr.brivetia.beeasy.activities_phonecalls.MainPhonecallsFragment;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.managers.CallsManager;
import gr.brivetia.beeasy.managers.ContactsManager;
import gr.brivetia.beeasy.managers.EventsManager;
import gr.brivetia.beeasy.managers.ProfileManager;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.ContactBrief;
import gr.brivetia.beeasy.models.DeviceId;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;
import gr.brivetia.beeasy.models.Profile;

import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Shown from onCreate until all three startup loads have reported back; setCancelable(false)
     * keeps the back key from closing it early.
     */
    private SweetAlertDialog loadingDialog;

    private TextView toolbarTitle;
    private ImageButton toolbarButton;

    /**
     * Counts completed startup loads (calls meta, events meta, contacts); TOTAL_ITEMS must equal
     * the number of requests in performApiCall, or the dialog closes too early or never.
     */
    private int itemsDone = 0;
    private final static int TOTAL_ITEMS = 3;

    /**
     * Access token read from shared preferences in performApiCall and passed to every manager
     * request.
     */
    private String token = "";


    private CallsMeta callsMeta;
    /**
     * Only filled through setCallsList; nothing in this class loads it, so it stays null until a
     * caller sets it.
     */
    private CallsList callsList;

    private EventsMeta eventsMeta;

    private List<ContactBrief> contactsAll;

    private Profile profile;

    /**
     * Tab ids held in currentTab and in the saved state; they are not menu ids, so the navigation
     * listener maps menu ids onto them.
     */
    private static final int CALLS = 0;
    private static final int CONTACTS = 1;
    private static final int CALENDAR = 2;
    private static final int MORE = 3;

    private int currentTab = CALLS;


    /**
     * Replaced only by a non-null call_id extra, so it is never null; a non-empty value makes
     * itemDownloaded open that call's details when loading finishes.
     */
    private String callId = "";
    private String cameFromNotification = "no";


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.loadingDialog = Dialogs.loadingDialog(this);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();

        final BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        final Toolbar topToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);

        // getExtras is checked first, and call_id must be non-null before it replaces the empty
        // default, because itemDownloaded calls equals on callId.
        if (this.getIntent().getExtras() != null)
        {
            if (this.getIntent().getStringExtra("call_id") != null)
            {
                this.callId = this.getIntent().getStringExtra("call_id");
                this.cameFromNotification = this.getIntent().getStringExtra("cameFromNotification");
            }
        }

        this.toolbarTitle = findViewById(R.id.toolbarTitle);
        this.toolbarButton = findViewById(R.id.toolbarButton);

        final Gson gson = new Gson();

        // The profile arrives as JSON from SplashActivity; Gson returns null for a missing extra,
        // so profile can be null here.
        this.profile = gson.fromJson(getIntent().getStringExtra("profile"), Profile.class);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added, not replaced, since the container is empty on first creation; later tab switches
        // replace it. A recreated activity (after a rotation, say) keeps the fragment restored from
        // its saved state, and its tab: the title comes back by itself (freezesText), the button
        // and currentTab from here.
        if (savedInstanceState == null) {
            ft.add(R.id.mainActivityFragmentContainer, MainPhonecallsFragment.newInstance());
        } else {
            // Restores the tab saved in onSaveInstanceState and sets the icon the navigation
            // listener would have set: transparent for MORE, the new-appointment icon for CONTACTS
            // and CALENDAR.
            currentTab = savedInstanceState.getInt("currentTab");
            if (currentTab != CALLS)
                toolbarButton.setImageDrawable(getDrawable(currentTab == MORE ? R.color.float_transparent : R.drawable.ic_new_appointment));
        }
        ft.commit();

        this.toolbarTitle.setText(getResources().getText(R.string.title_phonecalls));

        this.toolbarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                toolbarButtonClicked();
            }
        });

        // Runs on every creation, including recreation, so the data is fetched again after a
        // rotation, and the new instance's counter starts at zero.
        performApiCall();
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("currentTab", currentTab);
    }

    public void performApiCall()
    {
        // A missing token becomes an empty string, which is still passed to each request.
        final SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        token = prefs.getString("access_token", "");

        final ProfileManager profileManager = new ProfileManager();

        // Static flag in Utils. It is cleared as soon as the listener is attached, not when the
        // listener runs, so a failed token fetch is not retried by this method while the flag
        // stays false.
        if (Utils.FIRST_OPEN_OF_THE_DAY)
        {
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> task)
                    {
                        // On failure the device token is not sent at all.
                        if (!task.isSuccessful())
                        {
                            return;
                        }

                        // The Firebase instance-id token that identifies this install for push
                        // messages.
                        final String newToken = task.getResult().getToken();
                        if (newToken != null)
                        {
                            final DeviceId deviceId = new DeviceId(newToken);
                            deviceId.setDeviceType(1);
                            Log.d("DeviceId", "DeviceID: " + deviceId.getDeviceId());
                            profileManager.sendDeviceToken(MainActivity.this, token, deviceId);
                        }
                        else
                        {
                            Log.e("DeviceId", "getToken() produced NullPointerException");
                        }
                    }
                });

            Utils.FIRST_OPEN_OF_THE_DAY = false;
        }
        // phonecalls fragment is loaded by default

        CallsManager callsManager = new CallsManager();
        // itemDownloaded only counts completions and ignores which one came first, so these three
        // requests need no fixed order.
        callsManager.getCallsMeta(this, token);

        EventsManager eventsManager = new EventsManager();
        eventsManager.getEventsMeta(this, token, null);

        ContactsManager contactsManager = new ContactsManager();
        contactsManager.getContactsAll(this, token);
    }


    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener()
    {

        @Override
        public boolean onNavigationItemSelected(final MenuItem item)
        {
            // Returning true marks the tapped item as selected; an unknown id returns false and
            // leaves the selection as it was.
            switch (item.getItemId())
            {
                // The call filters live in static fields of MainPhonecallsFragment, so replacing
                // the fragment would not clear them; resetting them first makes the new instance
                // start unfiltered.
                case R.id.navigation_phonecalls:
                    // reset all previous filters
                    MainPhonecallsFragment.search = "";

                    MainPhonecallsFragment.from = "";
                    MainPhonecallsFragment.to = "";

                    MainPhonecallsFragment.clientid = "";
                    MainPhonecallsFragment.calltypeid = "";
                    MainPhonecallsFragment.callstatus = "";
                    MainPhonecallsFragment.hasevents = "";
                    MainPhonecallsFragment.customfields = "";

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.mainActivityFragmentContainer, MainPhonecallsFragment.newInstance());
                    ft.commit();

                    // The filter icon matches what the button opens on this tab, FilterActivity.
                    toolbarButton.setImageDrawable(getDrawable(R.drawable.ic_filter));

                    toolbarTitle.setText(getResources().getText(R.string.title_phonecalls));
                    // toolbarButtonClicked reads this value to choose its target.
                    currentTab = CALLS;
                    return true;
                case R.id.navigation_contacts:
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.mainActivityFragmentContainer, MainContactsFragment.newInstance());
                    ft.commit();

                    // Contacts shares the calendar's icon, but a click here opens
                    // AddNewContactActivity.
                    toolbarButton.setImageDrawable(getDrawable(R.drawable.ic_new_appointment));

                    toolbarTitle.setText(getResources().getText(R.string.title_contacts));
                    currentTab = CONTACTS;
                    return true;
                case R.id.navigation_calendar:
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.mainActivityFragmentContainer, CalendarFragment.newInstance());
                    ft.commit();

                    toolbarButton.setImageDrawable(getDrawable(R.drawable.ic_new_appointment));

                    toolbarTitle.setText(getResources().getText(R.string.title_calendar));
                    currentTab = CALENDAR;
                    return true;
                case R.id.navigation_more:
                    final Gson gson = new Gson();
                    ft = getSupportFragmentManager().beginTransaction();
                    // MoreFragment gets the profile as JSON, the same form in which this activity
                    // received it.
                    ft.replace(R.id.mainActivityFragmentContainer, MoreFragment.newInstance(gson.toJson(profile)));
                    ft.commit();

                    // The button only looks empty here; a click still reaches
                    // toolbarButtonClicked, where MORE falls into the last branch.
                    toolbarButton.setImageDrawable(getDrawable(R.color.float_transparent));

                    toolbarTitle.setText(getResources().getText(R.string.title_more));
                    currentTab = MORE;
                    return true;
            }

            return false;
        }
    };


    /**
     * Dispatches on currentTab: CALENDAR opens NewAppointmentActivity, CALLS opens FilterActivity,
     * and CONTACTS and MORE both open AddNewContactActivity. Cached data travels as Gson JSON
     * strings, and a field not yet loaded serializes as the text null. For example, a tap on the
     * calendar button before eventsMetaCallback has run sends eventsMeta as null.
     */
    private void toolbarButtonClicked()
    {
        if (currentTab == CALENDAR)
        {
            final Intent intent = new Intent(this, NewAppointmentActivity.class);
            final Gson gson = new Gson();
            intent.putExtra("eventsMeta", gson.toJson(eventsMeta));
            intent.putExtra("calls_meta", gson.toJson(callsMeta));
            intent.putExtra("calls_list", gson.toJson(callsList));
            this.startActivity(intent);
        }
        else if (currentTab == CALLS)
        {
            final Intent intent = new Intent(this, FilterActivity.class);
            final Gson gson = new Gson();
            intent.putExtra("calls_meta", gson.toJson(callsMeta));
            intent.putExtra("calls_list", gson.toJson(callsList));
            this.startActivity(intent);
        }
        else
        {
            final Intent intent = new Intent(this, AddNewContactActivity.class);
            this.startActivity(intent);
        }
    }


    /**
     * A null result keeps any earlier value but still counts as one of the three completions, so a
     * failed load does not stop the dialog from closing.
     */
    public void callsMetaCallback(final CallsMeta callsMeta)
    {
        if (callsMeta != null)
        {
            this.callsMeta = callsMeta;
        }

        itemDownloaded();
    }

    /**
     * Same rule as callsMetaCallback: a null result is skipped but still counted.
     */
    public void eventsMetaCallback(final EventsMeta eventsMeta)
    {
        if (eventsMeta != null)
        {
            this.eventsMeta = eventsMeta;
        }

        itemDownloaded();
    }

    /**
     * Sorts the received list in place by ContactBrief's natural ordering, which Collections.sort
     * requires to be Comparable, so the list object passed in is reordered as well.
     */
    public void contactsAllCallback(final List<ContactBrief> contactsAll)
    {
        if (contactsAll != null)
        {
            this.contactsAll = contactsAll;
            Collections.sort(this.contactsAll);
        }

        itemDownloaded();
    }


    public CallsMeta getCallsMeta()
    {
        return callsMeta;
    }

    public EventsMeta getEventsMeta()
    {
        return eventsMeta;
    }


    public void setCallsList(final CallsList callsList)
    {
        this.callsList = callsList;
    }

    public CallsList getCallsList()
    {
        return callsList;
    }

    /**
     * Sorts the cached list in place on every call, so changes made through a returned reference
     * are put back in order.
     */
    public List<ContactBrief> getContactsAll()
    {
        Collections.sort(contactsAll);

        return contactsAll;
    }


    /**
     * Example with TOTAL_ITEMS at 3: the first two callbacks only raise the count to 1 and 2. The
     * third makes it 3, dismisses the dialog and, if a call_id came in, opens
     * PhonecallDetailsActivity.
     */
    private void itemDownloaded()
    {
        this.itemsDone++;

        if (this.itemsDone >= TOTAL_ITEMS)
        {
            if (this.loadingDialog != null)
            {
                this.loadingDialog.dismiss();
            }

            if (!callId.equals(""))
            {
                // here we came from notification
                Intent intent = new Intent(this, PhonecallDetailsActivity.class);
                intent.putExtra("call_id", callId);
                // Always "yes" here, whatever cameFromNotification held, because this branch runs
                // only when a call_id was passed in.
                intent.putExtra("cameFromNotification", "yes");
                this.startActivity(intent);
            }
        }
    }


    public void deviceIdCallBack(final int responseCode)
    {
        // Only HTTP 200 counts as sent; either way the outcome is just logged.
        if (responseCode == 200)
        {
            Log.d("DeviceId", "DeviceID Sent!");
        }
        else
        {
            Log.d("DeviceId", "ERROR DeviceID!");
        }
    }


    public void getDeviceIdCallBack(final DeviceId deviceId)
    {
        // Logging only; the returned id is not stored.
        if (deviceId.getDeviceId() != null)
        {
            Log.d("DeviceId", "DeviceID: " + deviceId.getDeviceId());
        }
        else
        {
            Log.d("DeviceId", "DeviceId: NULL");
        }
    }

}
