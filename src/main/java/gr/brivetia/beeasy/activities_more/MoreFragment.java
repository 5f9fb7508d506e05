/*
 * Shows a menu screen whose rows open the web app, contact and privacy pages through ACTION_VIEW
 * intents, open the system notification settings, show an about dialog, or log the user out. The
 * profile JSON from the arguments is parsed with Gson in onCreate, and onCreateView inflates the
 * layout and wires each row to one private handler. The context is kept from onAttach to onDetach,
 * and the handlers use it. Logout hands this fragment to LoginManager, and logoutSuccess(true)
 * moves the user to LoginActivity and finishes the host activity.
 */
package gr.brivetia.beeasy.activities_more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.activities_primary.LoginActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.managers.LoginManager;
import gr.brivetia.beeasy.models.Profile;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MoreFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /**
     * Stays null when the fragment was created without arguments.
     */
    private Profile profile = null;

    /**
     * Set in onAttach and cleared in onDetach, so the handlers that use it only work while the
     * fragment is attached.
     */
    private Context context = null;
    private View view;

    /**
     * Looked up in initializeFragment. Each row's click forwards to a single handler method.
     */
    LinearLayout aboutUsLayout;
    LinearLayout contactLayout;
    LinearLayout privacyLayout;
    LinearLayout notificationsLayout;
    LinearLayout goToWebApp;
    LinearLayout logoutLayout;

    public MoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profile The profile as JSON.
     * @return A new instance of fragment MoreFragment.
     */
    public static MoreFragment newInstance(String profile) {
        MoreFragment fragment = new MoreFragment();
        // The JSON is stored in the arguments bundle, so it is still there when Android recreates
        // the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profile = new Gson().fromJson(getArguments().getString(ARG_PARAM1), Profile.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initializeFragment finds the rows through it, so it must be
        // assigned before that call.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        initializeFragment();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }


    private void initializeFragment(){
        logoutLayout = view.findViewById(R.id.logoutLayout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutClicked();
            }
        });

        aboutUsLayout = view.findViewById(R.id.aboutusLayout);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUsClicked();
            }
        });

        privacyLayout = view.findViewById(R.id.privacyLayout);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyClicked();
            }
        });

        contactLayout = view.findViewById(R.id.contactLayout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactClicked();
            }
        });

        notificationsLayout = view.findViewById(R.id.notificationsLayout);
        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationsClicked();
            }
        });

        goToWebApp = view.findViewById(R.id.webApp);
        goToWebApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToWebAppPressed();
            }
        });

        // Setting the logout listener again replaces the one set at the top with an equivalent
        // one, so a tap still calls logoutClicked once.
        logoutLayout = view.findViewById(R.id.logoutLayout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutClicked();
            }
        });
    }



    private void goToWebAppPressed(){
        // Any app that handles ACTION_VIEW for an https address can open these pages.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://webapp.vendor.example/home/login?ReturnUrl=%2F")));
    }

    private void contactClicked(){
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/%ce%b5%cf%80%ce%b9%ce%ba%ce%bf%ce%b9%ce%bd%cf%89%ce%bd%ce%b9%ce%b1/")));
    }

    private void notificationsClicked(){
        openNotificationSettings();
    }

    /**
     * App notification settings exist only from Android O (API 26) on, with the package passed as
     * an extra. Older versions fall back to the app details screen, where the package goes in a
     * "package:" URI, e.g. "package:" followed by context.getPackageName().
     */
    private void openNotificationSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            startActivity(intent);
        }else{
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    private void privacyClicked(){
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vendor.example/%CE%BF%CF%81%CE%BF%CE%B9-%CF%87%CF%81%CE%B7%CF%83%CE%B7%CF%83-%CF%84%CE%BF%CF%85-%CE%B9%CF%83%CF%84%CE%BF%CF%84%CF%8C%CF%80%CE%BF%CF%85-%CE%BA%CE%B1%CE%B9-%CF%84%CF%89%CE%BD-%CE%B9%CF%83%CF%84%CE%BF/")));
    }

    private void aboutUsClicked(){
        Dialogs.aboutUsDialog(context);
    }

    /**
     * Passes this fragment along with the context. logoutSuccess is public so that it can be
     * called from outside this class.
     */
    public void logoutClicked(){
        new LoginManager().logoutUser(context, this);
    }

    /**
     * Does nothing when success is false. On success the row is disabled against repeated taps,
     * LoginActivity starts with the show_logout_dialog extra, and the host is finished, which
     * needs the host to be a MainActivity.
     */
    public void logoutSuccess(boolean success){
        if (success){
            logoutLayout.setEnabled(false);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("show_logout_dialog", true);
            startActivity(intent);
            ((MainActivity)context).finish();
        }
    }
}
