/*
 * Shows a phone call's history as a vertical list. onCreateView inflates the layout, then
 * initializeFragment binds a RecyclerView to an adapter built over the five Phonecall objects from
 * testPhonecalls. The Context kept between onAttach and onDetach is what the adapter and the
 * layout manager receive.
 */
package gr.brivetia.beeasy.activities_phonecalls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.adapters.PhonecallDetailsHistoryRecyclerViewAdapter;
import gr.brivetia.beeasy.models.Phonecall;

import java.util.ArrayList;

public class PhonecallDetailsHistoryFragment extends Fragment {
    Context context;
    View view;

    public PhonecallDetailsHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Stores an empty arguments Bundle, and nothing in this fragment reads arguments, so the
     * result behaves the same as the public constructor.
     */
    public static PhonecallDetailsHistoryFragment newInstance() {
        PhonecallDetailsHistoryFragment fragment = new PhonecallDetailsHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_phonecall_details_history, container,false);
        // Must run after view is assigned, because initializeFragment looks up the RecyclerView in
        // it; context is already set, since onAttach runs before onCreateView in the fragment
        // lifecycle.
        initializeFragment();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and the LinearLayoutManager created in initializeFragment.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the host Context once it is detached.
        context = null;
    }

    private void initializeFragment() {
        final RecyclerView recyclerView = view.findViewById(R.id.phonecallDetailsHistoryRecyclerView);

        // testPhonecalls builds a new list on each call, so every recreated view gets its own five
        // entries rather than a shared list.
        PhonecallDetailsHistoryRecyclerViewAdapter adapter = new PhonecallDetailsHistoryRecyclerViewAdapter(testPhonecalls(), context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    // TEST INFO ----------------------------------------------------------------------------------------------------------------------------------------------------
    private ArrayList<Phonecall> testPhonecalls() {
        // The five entries differ only in the timestamp and the fourth constructor argument; every
        // other argument is the same.
        ArrayList<Phonecall> phonecalls = new ArrayList<>();
        phonecalls.add(new Phonecall("0", "2018-00-00T09:09", "1234567890", "Mike1","Dan","water","Please give me a call when u see this!! :)","me@u.abc","-","true","v"));
        phonecalls.add(new Phonecall("0", "2019-00-00T05:09", "1234567890", "Mike2","Dan","water","Please give me a call when u see this!! :)","me@u.abc","-","true","v"));
        phonecalls.add(new Phonecall("0", "2020-00-00T06:09", "1234567890", "Mike3","Dan","water","Please give me a call when u see this!! :)","me@u.abc","-","true","v"));
        phonecalls.add(new Phonecall("0", "2021-00-00T07:09", "1234567890", "Mike4","Dan","water","Please give me a call when u see this!! :)","me@u.abc","-","true","v"));
        phonecalls.add(new Phonecall("0", "2022-00-00T08:09", "1234567890", "Mike5","Dan","water","Please give me a call when u see this!! :)","me@u.abc","-","true","v"));
        return phonecalls;
    }
}
