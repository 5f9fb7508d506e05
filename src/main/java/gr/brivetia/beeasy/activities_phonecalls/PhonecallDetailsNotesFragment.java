package gr.brivetia.beeasy.activities_phonecalls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.adapters.PhonecallDetailsNotesRecyclerViewAdapter;
import gr.brivetia.beeasy.models.Note;
import gr.brivetia.beeasy.models.Phonecall;

/**
 * Shows the notes of one call, which is passed in as JSON.
 */
public class PhonecallDetailsNotesFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private Phonecall phonecall;

    private Context context;
    private View view;


    public PhonecallDetailsNotesFragment() {
        // Required empty public constructor
    }

    /**
     * The call is serialized with Gson into a string argument. The fragment therefore works on a
     * deserialized copy, and notes added here never reach the caller's object.
     */
    public static PhonecallDetailsNotesFragment newInstance(Phonecall phonecall) {
        PhonecallDetailsNotesFragment fragment = new PhonecallDetailsNotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,new Gson().toJson(phonecall));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Create the fragment through newInstance. initializeFragment and the two lines below
            // dereference phonecall, so phonecall must be set here.
            phonecall = new Gson().fromJson(getArguments().getString(ARG_PARAM1), Phonecall.class);
            // Both notes are appended once per fragment, before any view builds the adapter, so
            // they are part of the list it receives and a new view does not add them again.
            phonecall.addNote(new Note("0",getString(R.string.long_placeholder),"01.01.2019T01:01","true","false"));
            phonecall.addNote(new Note("1",getString(R.string.long_placeholder),"01.01.2019T01:10","false","true"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_phonecall_details_notes, container,false);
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
        super.onDetach();
        context = null;
    }

    public void initializeFragment() {
        final RecyclerView recyclerView = view.findViewById(R.id.notesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets both the call and that call's own note list.
        PhonecallDetailsNotesRecyclerViewAdapter adapter = new PhonecallDetailsNotesRecyclerViewAdapter(phonecall, phonecall.getNotes(), context);
        recyclerView.setAdapter(adapter);
    }
}
