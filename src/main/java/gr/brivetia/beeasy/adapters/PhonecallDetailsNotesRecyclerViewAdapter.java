/*
 * Shows the notes of one phonecall as RecyclerView rows. The adapter keeps the phonecall, its note
 * list and a Context given at construction. RecyclerView calls onCreateViewHolder to inflate a row
 * and build a ViewHolder that looks up its views once, onBindViewHolder to fill that row for a
 * position, and getItemCount to size the list. Each row shows the call's contact, the note's date,
 * time and body, and two checkboxes read from the note's task and completed strings.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.models.Note;
import gr.brivetia.beeasy.models.Phonecall;

import java.util.List;
import java.util.regex.Pattern;

public class PhonecallDetailsNotesRecyclerViewAdapter extends RecyclerView.Adapter<PhonecallDetailsNotesRecyclerViewAdapter.ViewHolder> {

    /**
     * Read on every bind and in getItemCount; getItemCount treats a null list as empty.
     */
    private List<Note> notes;
    private Context context;
    private Phonecall phonecall;

    public PhonecallDetailsNotesRecyclerViewAdapter(Phonecall phonecall, List<Note> notes, Context context) {
        this.notes = notes;
        this.context = context;
        this.phonecall = phonecall;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phonecall_notes_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The contact comes from the phonecall, not from the note, so every row shows the same
        // name.
        holder.pNRNTV.setText(phonecall.getContact());
        // The date is split on a literal T, so "YYYY-MM-DDThh:mm:ss" gives the date part
        // "YYYY-MM-DD" and the time part "hh:mm:ss". Only the first two parts are shown. Text with
        // no T yields one part, and both fields then fall back to the placeholder string.
        String[] dateTime = notes.get(position).getDate().split(Pattern.quote("T"));
        if(dateTime.length>1){
            holder.pNRDTV.setText(dateTime[0]);
            holder.pNRTTV.setText(dateTime[1]);
        } else {
            holder.pNRDTV.setText(context.getResources().getText(R.string.placeholder));
            holder.pNRTTV.setText(context.getResources().getText(R.string.placeholder));
        }
        holder.pNRBTV.setText(notes.get(position).getBody());
        // parseBoolean is true only for "true" in any letter case. Null or any other text leaves
        // the box unchecked, so both checkboxes are always set on each bind and never keep a
        // recycled row's state. The listeners of the row's earlier bind are removed first, so
        // that this does not call them.
        holder.pNRTCB.setOnCheckedChangeListener(null);
        holder.pNRCCB.setOnCheckedChangeListener(null);
        holder.pNRTCB.setChecked(Boolean.parseBoolean(notes.get(position).getTask()));
        holder.pNRCCB.setChecked(Boolean.parseBoolean(notes.get(position).getCompleted()));

        // Click handlers are set again on each bind because a recycled row may still hold the
        // handlers of another position.
        holder.pNRDIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
        holder.pNREIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
        // The checkbox listeners are attached only after setChecked above, so they react to taps
        // and not to the state loaded from the note.
        holder.pNRTCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Toast.makeText(context, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
        holder.pNRCCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Toast.makeText(context, "Under construction!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        if(notes==null){
            return 0;
        } else {
            return notes.size();
        }
    }

    /**
     * Finds each row view by id once, when the row is inflated, so that binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView pNRNTV, pNRDTV, pNRTTV, pNRBTV;
        public final ImageButton pNREIB, pNRDIB;
        public final CheckBox pNRTCB, pNRCCB;

        public ViewHolder(View view) {
            super(view);
            pNRNTV = view.findViewById(R.id.pNRNTV);
            pNRDTV = view.findViewById(R.id.pNRDTV);
            pNRTTV = view.findViewById(R.id.pNRTTV);
            pNRBTV = view.findViewById(R.id.pNRBTV);
            pNREIB = view.findViewById(R.id.pNREIB);
            pNRDIB = view.findViewById(R.id.pNRDIB);
            pNRTCB = view.findViewById(R.id.pNRTCB);
            pNRCCB = view.findViewById(R.id.pNRCCB);
        }
    }
}
