/*
 * SHOWS A HISTORY OF PHONE CALLS, EACH ROW WITH THE CONTACT, THE MESSAGE, A DATE, A TIME AND A
 * DIVIDER. BINDING SPLITS EACH TIMESTAMP AT "T" INTO ITS DATE AND TIME PARTS AND SHOWS A
 * PLACEHOLDER STRING IN BOTH WHEN NO "T" IS FOUND.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.models.Phonecall;

import java.util.List;
import java.util.regex.Pattern;

public class PhonecallDetailsHistoryRecyclerViewAdapter extends RecyclerView.Adapter<PhonecallDetailsHistoryRecyclerViewAdapter.ViewHolder> {

    private List<Phonecall> phonecalls;
    private Context context;

    public PhonecallDetailsHistoryRecyclerViewAdapter(List<Phonecall> phonecalls, Context context) {
        this.phonecalls = phonecalls;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phonecall_history_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.pHRNTV.setText(phonecalls.get(position).getContact());
        holder.pHRMTV.setText(phonecalls.get(position).getMessage());


        // EXAMPLE: A TIMESTAMP ENDING IN "T14:05:00" SHOWS THE PART BEFORE "T" AS THE DATE AND
        // "14:05:00" AS THE TIME, SECONDS INCLUDED. WITH MORE THAN ONE "T", ONLY THE FIRST TWO
        // PARTS ARE SHOWN.
        String[] phonecallDateTime = phonecalls.get(position).getTimestamp().split(Pattern.quote("T"));
        if(phonecallDateTime.length > 1) {

            holder.pHRDTV.setText(phonecallDateTime[0]);
            holder.pHRTTV.setText(phonecallDateTime[1]);
        } else {

            // BOTH DATE AND TIME ARE SET TO THE PLACEHOLDER SO A REUSED ROW DOES NOT KEEP THE DATE
            // AND TIME OF AN EARLIER CALL.
            holder.pHRDTV.setText(context.getResources().getText(R.string.placeholder));
            holder.pHRTTV.setText(context.getResources().getText(R.string.placeholder));
        }

        // THE LAST ROW HIDES ITS DIVIDER LINE, AND A REUSED ROW SHOWS IT AGAIN.
        holder.pHRV.setVisibility(position == phonecalls.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {

        // A NULL LIST COUNTS AS EMPTY, SO NO ROWS ARE SHOWN.
        return phonecalls == null ? 0 : phonecalls.size();
    }

    /**
     * LOOKS UP THE SIX ROW VIEWS ONCE SO THAT REBINDING A REUSED ROW DOES NOT SEARCH THE LAYOUT
     * AGAIN.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView pHRNTV;
        public final TextView pHRDTV;
        public final TextView pHRTTV;
        public final TextView pHRMTV;
        public final RelativeLayout pHRRL;
        public final View pHRV;

        public ViewHolder(View view) {
            super(view);
            pHRNTV = view.findViewById(R.id.pHRNTV);
            pHRDTV = view.findViewById(R.id.pHRDTV);
            pHRTTV = view.findViewById(R.id.pHRTTV);
            pHRMTV = view.findViewById(R.id.pHRMTV);
            pHRRL = view.findViewById(R.id.pHRRL);
            pHRV = view.findViewById(R.id.pHRV);
        }
    }
}
