/*
 * Shows a paged list of calls with a search box that suggests client names. Static fields hold the
 * search text and filter values that performApiCall sends, along with flags that other screens can
 * read or set. Each resume re-wires the scroll listener. The first resume after view creation also
 * sets up the search box and loads the first page, and later resumes reload only after a return
 * from the filter screen. performApiCall asks CallsManager for LENGTH_OFFSET calls starting at
 * curLength. callsListCallback appends that page to the accumulated list, or replaces the list
 * after filtering, then rebuilds the adapter, scrolls near the new page and dismisses the loading
 * dialog. Reaching the bottom calls loadNextPage, which asks for more only if the last page was
 * full.
 */
package gr.brivetia.beeasy.activities_phonecalls;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.adapters.PhonecallsRecyclerViewAdapter;
import gr.brivetia.beeasy.managers.CallsManager;
import gr.brivetia.beeasy.models.CallsList.CallBrief;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.ContactBrief;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MainPhonecallsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainPhonecallsFragment extends Fragment {

    /**
     * Page size of each request, and the step by which curLength advances.
     */
    private static final int LENGTH_OFFSET = 10;

    /**
     * Static and public, so these values outlive this instance and can be set elsewhere. Each one
     * is passed unchanged as a string to getCallsList, and the empty string is the default.
     */
    public static String search = "";
    public static String from = "";
    public static String to = "";
    public static String clientid = "";
    public static String calltypeid = "";
    public static String callstatus = "";
    public static String hasevents = "";
    public static String customfields = "";

    /**
     * True from view creation or resume until onDetach.
     */
    public static boolean visible = false;

    /**
     * Set in onCreateView and consumed by the next initializeFragment, so search setup and the
     * first load happen once per created view.
     */
    private static boolean firstLoad = false;
    /**
     * When true at resume, the list reloads from offset 0 and the answer replaces the list instead
     * of being appended. callsListCallback resets it.
     */
    public static boolean cameFromFilterActivity = false;

    private Context context;

    private View view;

    private RecyclerView phonecallsRecyclerView;
    private AutoCompleteTextView phonecallsSearchTextView;


    /**
     * Holds the data last shown, or null after a failed load in the normal path.
     */
    private ArrayList<CallBrief> callsBrief = null;
    /**
     * Filled once from MainActivity's contacts when the search box is first used. The adapters
     * built in callsListCallback use the same list.
     */
    private ArrayList<String> clientNames = new ArrayList<>();


    /**
     * One dialog shared by overlapping requests, dismissed and set to null when an answer is
     * handled.
     */
    public SweetAlertDialog loadingDialog = null;

    /**
     * Holds the pages accumulated so far. When it is null, the next answer starts a new list.
     */
    private CallsList callsList = null;

    /**
     * Offset of the next request. curDownloading blocks a second page request while one is
     * pending. Only loadNextPage sets it, and callsListCallback clears it.
     */
    private int curLength = 0;
    private boolean curDownloading = false;

    /**
     * Counts the list requests. CallsManager drops the answer to any request but the latest,
     * such as a page of the old search that arrives after a new search has started.
     */
    public int requests = 0;

    public MainPhonecallsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainPhonecallsFragment.
     */
    public static MainPhonecallsFragment newInstance() {
        MainPhonecallsFragment fragment = new MainPhonecallsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setting this here means a recreated view gets its search setup and first load at the
        // next resume.
        firstLoad = true;
        visible = true;
        view = inflater.inflate(R.layout.fragment_main_phonecalls, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as the filter origin. onDetach resets the origin to undefined.
        Utils.CURRENT_FILTER_ORIGIN = Utils.FILTER_ORIGIN_PHONECALLS;
        visible = true;
        initializeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        visible = false;
        context = null;
        Utils.CURRENT_FILTER_ORIGIN = Utils.FILTER_ORIGIN_UNDEFINED;
    }

    private void initializeFragment(){

        phonecallsRecyclerView = view.findViewById(R.id.phonecallsRecyclerView);
        // This runs on every resume, so the listener of the previous resume is removed first.
        phonecallsRecyclerView.clearOnScrollListeners();
        phonecallsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot scroll further down,
                // so each scroll stop at the bottom tries the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });

        if (firstLoad){
            firstLoad = false;
            contactSearchSetup();
            performApiCall();
        }else{
            if (cameFromFilterActivity){
                // filtered results start again from the first page
                curLength = 0;
                // this.callsList is left as is here, because the filter branch of
                // callsListCallback replaces it.
                performApiCall();
            }
        }
    }

    /**
     * getData() holds all pages loaded so far. Example: with curLength 0, a first page of 10 gives
     * 10 == 0 + 10, so offset 10 is requested. If that page brings 4, the total of 14 is not 20,
     * and no further request is made.
     */
    private void loadNextPage(){
        if (!curDownloading){
            if (callsList != null){
                // A full last page means more results may follow. A short or empty one leaves
                // fewer than curLength + LENGTH_OFFSET calls.
                if (callsList.getData().size() == curLength + LENGTH_OFFSET){
                    curDownloading = true;
                    curLength += LENGTH_OFFSET;
                    performApiCall();
                }
            }
        }
    }

    public void callsListCallback(CallsList callsList){
        // Answers that arrive after onDetach are ignored, since the context is gone.
        if (context == null){
            return;
        }
        TextView connectionErrorTextView = view.findViewById(R.id.mainPhonecallsFragmentConnectionErrorTextView);
        // The normal path appends to the accumulated list. The filter path below replaces it.
        if (!cameFromFilterActivity){
            if (callsList != null && callsList.getData() != null){

                if (this.callsList != null) {
                    ArrayList<CallBrief> oldData = this.callsList.getData();
                    oldData.addAll(callsList.getData());
                    this.callsList.setData(oldData);
                    // The length strings are summed, e.g. "10" and "4" become "14". Both must
                    // parse as integers.
                    int newLength = Integer.parseInt(this.callsList.getLength()) + Integer.parseInt(callsList.getLength());
                    this.callsList.setLength(Integer.toString(newLength));
                    // From here on, the code shows every page, not only the new one.
                    callsList = this.callsList;
                }else{
                    this.callsList = callsList;
                }

                connectionErrorTextView.setVisibility(View.GONE);
                phonecallsRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter over the whole list puts the view back at the top, so the scroll
                // below moves it near the new page.
                PhonecallsRecyclerViewAdapter pcRecyclerViewAdapter = new PhonecallsRecyclerViewAdapter(callsList.getData(), context);
                phonecallsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                phonecallsRecyclerView.setAdapter(pcRecyclerViewAdapter);

                callsBrief = callsList.getData();

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                        R.layout.spinner_row_color_accent, clientNames);

                phonecallsSearchTextView.setAdapter(spinnerAdapter);

                // Example: a length of 20 scrolls to position 8, and a length of 10 scrolls to 2.
                // Lengths of 8 or less stay at the top.
                if (Integer.parseInt(callsList.getLength()) > 12){
                    phonecallsRecyclerView.scrollToPosition(Integer.parseInt(callsList.getLength())-12);
                }else if (Integer.parseInt(callsList.getLength()) > 8){
                    phonecallsRecyclerView.scrollToPosition(Integer.parseInt(callsList.getLength())-8);
                }

            }else{
                // In the normal path, a missing answer or missing data shows the connection error
                // and hides the list.
                connectionErrorTextView.setVisibility(View.VISIBLE);
                phonecallsRecyclerView.setVisibility(View.GONE);
                callsBrief = null;
            }
        }else{
            // The flag is cleared even if the answer failed. The previous list then stays on
            // screen, and later answers take the normal path.
            cameFromFilterActivity = false;
            if (callsList != null && callsList.getData() != null  ){
                this.callsList = callsList;

                connectionErrorTextView.setVisibility(View.GONE);
                phonecallsRecyclerView.setVisibility(View.VISIBLE);
                PhonecallsRecyclerViewAdapter pcRecyclerViewAdapter = new PhonecallsRecyclerViewAdapter(callsList.getData(), context);
                phonecallsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                phonecallsRecyclerView.setAdapter(pcRecyclerViewAdapter);

                callsBrief = callsList.getData();

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                        R.layout.spinner_row_color_accent, clientNames);

                phonecallsSearchTextView.setAdapter(spinnerAdapter);

                if (Integer.parseInt(callsList.getLength()) > 12){
                    phonecallsRecyclerView.scrollToPosition(Integer.parseInt(callsList.getLength())-12);
                }else if (Integer.parseInt(callsList.getLength()) > 8){
                    phonecallsRecyclerView.scrollToPosition(Integer.parseInt(callsList.getLength())-8);
                }
            }
        }

        // Runs for every handled answer, success or failure.
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Clearing this lets the next scroll to the bottom request another page.
        curDownloading = false;
    }


    /**
     * Needs an attached context. The access token comes from the "preferences" shared preferences,
     * as an empty string if none is stored.
     */
    public void performApiCall(){
        requests++;
        // A request made while another is pending reuses its open dialog, which the answer to the
        // latest one dismisses.
        if (loadingDialog == null)
            loadingDialog = Dialogs.loadingDialog(context);
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        String accessToken = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("access_token", "");

        // Offset and page size are sent as strings, together with every static search and filter
        // value.
        new CallsManager().getCallsList(context, accessToken, Integer.toString(curLength), Integer.toString(LENGTH_OFFSET),
                search, from, to, clientid, calltypeid, callstatus, hasevents, customfields, this);
    }

    private void contactSearchSetup(){
        phonecallsSearchTextView = view.findViewById(R.id.phonecallsSearchTextView);
        phonecallsSearchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    // Names load only while the list is empty. MainActivity gets the current
                    // callsList first, and the cast needs the host to be a MainActivity. Titles
                    // are kept once each, e.g. A, A, B becomes A, B.
                    if (clientNames.size() == 0){
                        ((MainActivity)context).setCallsList(callsList);
                        List<ContactBrief> contactList = ((MainActivity)context).getContactsAll();
                        if (contactList != null){
                            for (int i = 0; i < contactList.size(); i+=1){
                                String recordName = contactList.get(i).getTitle();
                                if (!clientNames.contains(recordName)){
                                    clientNames.add(recordName);
                                }
                            }
                        }

                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                                R.layout.spinner_row_color_accent, clientNames);

                        phonecallsSearchTextView.setAdapter(spinnerAdapter);
                    }
                    phonecallsSearchTextView.showDropDown();
                }
            }
        });

        // Does the same as gaining focus, so tapping an already focused box shows the suggestions
        // again.
        phonecallsSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clientNames.size() == 0){
                    ((MainActivity)context).setCallsList(callsList);
                    List<ContactBrief> contactList = ((MainActivity)context).getContactsAll();
                    if (contactList != null){
                        for (int i = 0; i < contactList.size(); i+=1){
                            String recordName = contactList.get(i).getTitle();
                            if (!clientNames.contains(recordName)){
                                clientNames.add(recordName);
                            }
                        }
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                            R.layout.spinner_row_color_accent, clientNames);

                    phonecallsSearchTextView.setAdapter(spinnerAdapter);
                }
                phonecallsSearchTextView.showDropDown();
            }
        });

        phonecallsSearchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Picking a name starts a new search from the first page with an empty accumulated
                // list.
                search = phonecallsSearchTextView.getText().toString();
                curLength = 0;
                callsList = null;
                performApiCall();
            }
        });

        phonecallsSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Only clearing the text sends a request, reloading without a search term. Typing
                // other text sends nothing.
                if (editable.toString().isEmpty()){
                    search = "";
                    curLength = 0;
                    callsList = null;
                    performApiCall();
                }
            }
        });

        phonecallsSearchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and consumes the action without starting a search.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

}
