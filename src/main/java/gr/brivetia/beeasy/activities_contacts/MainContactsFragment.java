/*
 * Shows contacts in a list that is loaded from ContactsManager ten at a time, with a search field
 * above it. performApiCall sends the offset curLength, the page size, the search text and
 * customfields, together with the fragment itself. The answer arrives in contactsListCallback,
 * which appends it to contactsList and rebinds the whole list. Scrolling to the bottom calls
 * loadNextPage, which moves curLength on by one page, while curDownloading blocks a second page
 * request. Each search action first sets curLength to 0 and contactsList to null, so the next
 * answer replaces the list instead of extending it.
 */
package gr.brivetia.beeasy.activities_contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.adapters.ContactsRecyclerViewAdapter;
import gr.brivetia.beeasy.managers.ContactsManager;
import gr.brivetia.beeasy.models.ContactsList.ContactsBrief;
import gr.brivetia.beeasy.models.ContactsList.ContactsList;

import java.util.ArrayList;

public class MainContactsFragment extends Fragment {

    /**
     * Search text sent with each request. Typing only stores it here; the list reloads on the Done
     * key, on a picked suggestion, on a tap on the field's right-hand icon, or when the field is
     * cleared.
     */
    private String search = "";
    /**
     * Sent as the customfields argument of every request; nothing in this fragment assigns it
     * after its declaration.
     */
    private String customfields = "";

    private RecyclerView contactsRecyclerView;
    private AutoCompleteTextView contactsSearchEditText;
    private TextView mainContactsFragmentConnectionErrorTextView;
    private ArrayList<String> clientNames;
    /**
     * Loading dialog shared by performApiCall and contactsListCallback; it is null while no
     * request is waiting for its answer.
     */
    public SweetAlertDialog loadingDialog = null;

    /**
     * Page size sent with every request. It is also used to detect the last page: a short or
     * empty page leaves the total count below curLength + 10.
     */
    private static final int LENGTH_OFFSET = 10;
    /**
     * All pages received since the last reset, merged into one list. It is null before the first
     * answer and after a search reset, and that makes the next answer replace it instead of being
     * appended.
     */
    private ContactsList contactsList = null;

    private View view;
    private Context context;
    /**
     * Offset of the last requested page: 0 for the first, then 10, 20 and so on as loadNextPage
     * moves on.
     */
    private int curLength = 0;
    /**
     * True from a next-page request until its answer, so repeated scroll events at the bottom
     * cannot ask for the same page twice.
     */
    private boolean curDownloading = false;

    /**
     * Counts the list requests. ContactsManager drops the answer to any request but the latest,
     * such as a page of the old search that arrives after a new search has started.
     */
    public int requests = 0;

    /**
     * Static, so every instance shares it. onCreateView sets it just before initializeFragment
     * reads it, so search setup and the first request run on each view creation.
     */
    private static boolean firstLoad = false;

    public static MainContactsFragment newInstance() {
        MainContactsFragment fragment = new MainContactsFragment();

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
        firstLoad = true;
        view = inflater.inflate(R.layout.fragment_main_contacts, container, false);
        initializeFragment();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.CURRENT_FILTER_ORIGIN = Utils.FILTER_ORIGIN_CONTACTS;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        Utils.CURRENT_FILTER_ORIGIN = Utils.FILTER_ORIGIN_UNDEFINED;
    }

    private void initializeFragment() {
        contactsSearchEditText = view.findViewById(R.id.contactsSearchEditText);
        contactsRecyclerView = view.findViewById(R.id.contactsRecyclerView);
        mainContactsFragmentConnectionErrorTextView = view.findViewById(R.id.mainContactsFragmentConnectionErrorTextView);

        contactsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Direction 1 means down, so this is true once the bottom is visible. It fires on
                // every scroll state change there, and loadNextPage's own checks drop the extra
                // calls.
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });

        if (firstLoad) {
            firstLoad = false;
            contactSearchSetup();
            performApiCall();
        }
    }

    private void loadNextPage() {
        if (curDownloading)
            return;

        // No list yet, either because the first page has not arrived or because a search has just
        // reset it.
        if (contactsList == null)
            return;

        // Only a full last page may have more after it. A last page that came back short or empty
        // leaves fewer than curLength + LENGTH_OFFSET items, so there is nothing more to load. For
        // example, 25 items stops here, while 20 items after the page at offset 10 asks for offset
        // 20, and an empty page there stops it.
        if (contactsList.getData().size() != curLength + LENGTH_OFFSET)
            return;

        curDownloading = true;
        // The offset moves before the call so that performApiCall asks for the next page.
        curLength += LENGTH_OFFSET;
        performApiCall();
    }

    /**
     * Answer to performApiCall. A null list or null data counts as a connection failure.
     */
    public void contactsListCallback(ContactsList contactsList) {
        // A detached fragment has no context for the views and the adapter, so the answer is
        // dropped.
        if (context == null)
            return;

        if (contactsList != null && contactsList.getData() != null) {
            // An existing list means this answer is a further page. Its items are appended and the
            // two counts added, both parsed from strings, so 10 and 10 give "20"; a non-numeric
            // count makes parseInt throw.
            if (this.contactsList != null) {
                ArrayList<ContactsBrief> data = this.contactsList.getData();
                data.addAll(contactsList.getData());
                this.contactsList.setData(data);

                int length = Integer.parseInt(this.contactsList.getLength()) + Integer.parseInt(contactsList.getLength());
                this.contactsList.setLength(Integer.toString(length));

                // The parameter now points at the merged list, so the display code below shows
                // every page and not just the new one.
                contactsList = this.contactsList;
            } else {
                this.contactsList = contactsList;
            }

            mainContactsFragmentConnectionErrorTextView.setVisibility(View.GONE);
            contactsRecyclerView.setVisibility(View.VISIBLE);
            contactsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            ContactsRecyclerViewAdapter adapter = new ContactsRecyclerViewAdapter(contactsList.getData(), context);
            // A fresh adapter starts at the top, so the scroll below moves near the end: 20 items
            // go to position 8, 10 items to position 2, and 8 or fewer stay at the top.
            contactsRecyclerView.setAdapter(adapter);

            //Scroll to a little above the end of the list to give the impression of continuous scrolling
            if (Integer.parseInt(contactsList.getLength()) > 12)
                contactsRecyclerView.scrollToPosition(Integer.parseInt(contactsList.getLength()) - 12);
            else if (Integer.parseInt(contactsList.getLength()) > 8)
                contactsRecyclerView.scrollToPosition(Integer.parseInt(contactsList.getLength()) - 8);
        } else {
            // On failure the error text replaces the list; any pages already held stay in
            // contactsList.
            mainContactsFragmentConnectionErrorTextView.setVisibility(View.VISIBLE);
            contactsRecyclerView.setVisibility(View.GONE);
            clientNames = new ArrayList<>();
        }

        // Any answer closes the shared dialog, even when further requests were made while it was
        // open.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Lets the next scroll to the bottom request another page.
        curDownloading = false;
    }

    public void performApiCall() {
        requests++;
        // A request made while another is pending reuses its open dialog, which the answer to the
        // latest one dismisses.
        if (loadingDialog == null)
            loadingDialog = Dialogs.loadingDialog(context);
        if (!loadingDialog.isShowing())
            loadingDialog.show();

        // The access token is read from the private preferences file on each call and passed on
        // with the request.
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token", "");

        // Offset and page size go as strings, and the fragment is passed so that the manager can
        // answer through it.
        new ContactsManager().getContactsList(context, token, Integer.toString(curLength), Integer.toString(LENGTH_OFFSET), search, customfields, MainContactsFragment.this);
    }

    private void contactSearchSetup() {
        clientNames = new ArrayList<>();

        // Opens the suggestion list as soon as the field gets focus, without waiting for typed
        // text.
        contactsSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    contactsSearchEditText.showDropDown();
                }
            }
        });

        contactsSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within the icon's width of the field's right edge counts as a tap
                    // on the icon and reloads the list with the current search.
                    if (event.getRawX() >= (contactsSearchEditText.getRight() - contactsSearchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        //Reload the list from the first page
                        curLength = 0;
                        MainContactsFragment.this.contactsList = null;
                        performApiCall();
                        // Returning true consumes the release, so the field does not handle it as
                        // well.
                        return true;
                    }
                }
                return false;
            }
        });

        contactsSearchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked suggestion is already in the field, so the field's text becomes the
                // search.
                search = contactsSearchEditText.getText().toString();
                //Reload the list from the first page
                curLength = 0;
                contactsList = null;
                performApiCall();
            }
        });

        contactsSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action reloads; search already holds the text from
                // afterTextChanged.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //Reload the list from the first page
                    curLength = 0;
                    contactsList = null;
                    performApiCall();
                    return true;
                }
                return false;
            }
        });

        contactsSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reloads at once with an empty search. Any other edit only
                // stores the text until one of the actions above runs.
                if (s.toString().isEmpty()) {
                    search = "";
                    //Reload the list from the first page
                    curLength = 0;
                    contactsList = null;
                    performApiCall();
                } else
                    search = s.toString();
            }
        });
    }

}
