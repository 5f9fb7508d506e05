/*
 * Shows one phone call's details as three tabs once the data they need has loaded. onCreate reads
 * the call summary and meta from intent extras as JSON. When the summary extra is absent, it
 * builds a summary holding only the id from the "call_id" extra and records the
 * "cameFromNotification" extra. performApiCall then requests the details, plus the meta on the
 * notification path, and the two callbacks store each result in a field. setupTabs runs when a
 * callback finds both fields non-null, giving the details and meta to the first tab and the
 * summary to the notes tab.
 */
package gr.brivetia.beeasy.activities_phonecalls;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.adapters.PhonecallDetailsViewPagerAdapter;
import gr.brivetia.beeasy.managers.CallsManager;
import gr.brivetia.beeasy.models.CallsDetails.CallsDetails;
import gr.brivetia.beeasy.models.CallsList.CallBrief;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;

import java.util.Objects;

public class PhonecallDetailsActivity extends AppCompatActivity {
    private Toolbar phonecallDetailsToolbar;
    private ViewPager phonecallDetailsViewPager;
    private TabLayout phonecallDetailsTabLayout;

    private CallBrief callBrief;
    private CallsDetails details;
    private CallsMeta callsMeta;
    /**
     * Public and nullable. Null means no dialog is pending, so performApiCall creates one and each
     * callback dismisses it and clears it back to null.
     */
    public SweetAlertDialog loadingDialog = null;
    /**
     * Stays empty unless the summary extra was missing and the intent carries
     * "cameFromNotification". Only the exact value "yes" adds the meta request.
     */
    private String cameFromNotification = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecall_details);

        // Gson returns null for a null string, so a missing extra leaves callBrief or callsMeta
        // null rather than throwing.
        callBrief = new Gson().fromJson(getIntent().getStringExtra("phonecall"),CallBrief.class);
        callsMeta = new Gson().fromJson(getIntent().getStringExtra("calls_meta"), CallsMeta.class);

        if (callBrief == null) {
            callBrief = new CallBrief();
            if (getIntent().getStringExtra("cameFromNotification") != null) {
                cameFromNotification = getIntent().getStringExtra("cameFromNotification");
            }
            callBrief.setId(Utils.nullToDash(getIntent().getStringExtra("call_id")));
        }

        //region Toolbar
        phonecallDetailsToolbar = findViewById(R.id.phonecallDetailsToolbar);
        phonecallDetailsToolbar.setNavigationIcon(R.drawable.ic_back);
        // On the fallback path the summary was just created with only an id, so the title is
        // whatever a fresh CallBrief returns for its contact.
        phonecallDetailsToolbar.setTitle(callBrief.getContact());
        setSupportActionBar(phonecallDetailsToolbar);
        // setSupportActionBar on the line above installs the toolbar as the action bar, which is
        // why getSupportActionBar is expected to be non-null here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        phonecallDetailsToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow simply finishes this activity.
                finish();
            }
        });
        //endregion

        performApiCall();

    }

    public void performApiCall() {
        // A repeat after a session refresh reuses the dialog if it is still open, so that the
        // first answer closes the only one.
        if (loadingDialog == null) {
            loadingDialog = Dialogs.loadingDialog(PhonecallDetailsActivity.this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        CallsManager callsManager = new CallsManager();
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        // An empty token is used when none is stored, and the requests are sent regardless.
        String access_token = preferences.getString("access_token", "");
        // Only the notification path fetches the meta, because otherwise it arrived in the
        // "calls_meta" extra. The tabs need both, so whichever of the two answers arrives second
        // builds them.
        if (cameFromNotification.equals("yes")) {
            callsManager.getCallsMeta(this, access_token);
            callsManager.getCallsDetails(this, access_token, callBrief.getId());
        } else {
            callsManager.getCallsDetails(this, access_token, callBrief.getId());
        }
    }

    // This gets called from callsDetails method
    private void setupTabs() {
        phonecallDetailsViewPager = findViewById(R.id.phonecallDetailsViewPager);
        phonecallDetailsTabLayout = findViewById(R.id.phonecallDetailsTabLayout);

        // Fragments are added in tab order, and setupWithViewPager takes the tab titles from these
        // strings.
        PhonecallDetailsViewPagerAdapter adapter = new PhonecallDetailsViewPagerAdapter(getSupportFragmentManager());
        PhonecallDetailsDetailsFragment phonecallDetailsDetailsFragment = PhonecallDetailsDetailsFragment.newInstance(details, callsMeta);
        adapter.addFragment(phonecallDetailsDetailsFragment, "Στοιχεία κλήσης");
        adapter.addFragment(PhonecallDetailsNotesFragment.newInstance(callBrief), "Σημειώσεις");
        adapter.addFragment(PhonecallDetailsHistoryFragment.newInstance(), "Ιστορικό");

        phonecallDetailsViewPager.setAdapter(adapter);
        phonecallDetailsTabLayout.setupWithViewPager(phonecallDetailsViewPager);

        // TabLayout's first child is the strip that holds the tab views, so the strip's first
        // child is the view of tab 0.
        ViewGroup vg = (ViewGroup) phonecallDetailsTabLayout.getChildAt(0);
        final View tab1 = vg.getChildAt(0);

        // Tab 0 is already selected before the listener below is attached, so its selected
        // background is set by hand here.
        tab1.setBackground(getDrawable(R.drawable.button_left_radius_selected));

        phonecallDetailsTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Keeps the pager on the tab the user picked.
                phonecallDetailsViewPager.setCurrentItem(position);

                // Position 0 is the details tab, 1 the notes and 2 the history; only the first
                // tab's background changes.
                if(position==0){
                    tab1.setBackground(getDrawable(R.drawable.button_left_radius_selected));
                }else if(position==1){
                    tab1.setBackground(getDrawable(R.drawable.button_left_radius_unselected));
                } else if (position == 2) {
                    tab1.setBackground(getDrawable(R.drawable.button_left_radius_unselected));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Both callbacks share one loading dialog, and whichever arrives first dismisses it. Whichever
     * arrives second builds the tabs.
     */
    public void getCallsMetaCallback(CallsMeta resultMeta) {
        // Clearing to null makes a later performApiCall build a fresh dialog instead of reusing a
        // dismissed one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // A null result is stored as well, and then the tabs are not built.
        callsMeta = resultMeta;
        if (details != null && callsMeta != null) {
            setupTabs();
        }
    }

    public void callsDetailsCallback(CallsDetails resultDetails) {
        // Same dismissal as in getCallsMetaCallback, so either answer can close the shared dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Like the meta, a null result is stored and keeps the tabs from being built.
        details = resultDetails;
        if (details != null && callsMeta != null) {
            setupTabs();
        }
    }
}
