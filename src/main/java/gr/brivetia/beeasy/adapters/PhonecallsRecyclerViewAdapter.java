/*
 * Lists phonecall summaries as rows and handles taps on them. For each CallBrief, onBindViewHolder
 * fills the contact, message, date, time and a responded icon. It also wires the row to
 * itemClicked and its button to callClicked, and both read the same phonecalls list at the bound
 * position. itemClicked serializes the call and the MainActivity's calls meta to JSON and starts
 * PhonecallDetailsActivity, so the Context passed in must be a MainActivity. callClicked dials the
 * first space-separated part of the call number.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.CallsList.CallBrief;

import java.util.List;
import java.util.regex.Pattern;

public class PhonecallsRecyclerViewAdapter extends RecyclerView.Adapter<PhonecallsRecyclerViewAdapter.ViewHolder> {

    private List<CallBrief> phonecalls;
    private Context context;

    public PhonecallsRecyclerViewAdapter(List<CallBrief> phonecalls, Context context) {
        this.phonecalls = phonecalls;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phonecalls_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.pRNTV.setText(Utils.nullToDash(phonecalls.get(position).getContact()));
        // A message that nullToDash turns into "-" hides the text view, so null messages take no
        // space. A shown message is set again because the view may be recycled.
        if(Utils.nullToDash(phonecalls.get(position).getMessage()).equals("-")){
            holder.pRMTV.setVisibility(View.GONE);
        } else {
            holder.pRMTV.setVisibility(View.VISIBLE);
            holder.pRMTV.setText(Utils.nullToDash(phonecalls.get(position).getMessage()));
        }
        // The timestamp is split on a literal T. "YYYY-MM-DDThh:mm:ss" gives the date "YYYY-MM-DD"
        // and the time parts hh, mm and ss, shown as "hh:mm", while a two-part time "hh:mm" is
        // shown as it is. A timestamp with no T leaves one part, and both fields then show the
        // placeholder.
        String[] dateTime = Utils.nullToDash(phonecalls.get(position).getTimestamp()).split(Pattern.quote("T"));
        if(dateTime.length>1){
            holder.pRDTV.setText(dateTime[0]);
            String[] timeParts = dateTime[1].split(Pattern.quote(":"));
            String time;
            // drop the seconds when the time has them
            if(timeParts.length>2){
                time = timeParts[0]+":"+timeParts[1];
            } else {
                time = dateTime[1];
            }
            holder.pRTTV.setText(time);
        } else {
            holder.pRDTV.setText(context.getResources().getText(R.string.placeholder));
            holder.pRTTV.setText(context.getResources().getText(R.string.placeholder));
        }

        // pRV is hidden only on the last row. The else branch shows it again on a recycled view
        // that was last before.
        if(position == phonecalls.size()-1){
            holder.pRV.setVisibility(View.GONE);
        } else {
            holder.pRV.setVisibility(View.VISIBLE);
        }

        // Each listener captures the position at bind time and is replaced on every bind, so a
        // recycled row does not keep the old position.
        holder.pCRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClicked(position);
            }
        });

        holder.pRIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callClicked(position);
            }
        });

        try {
            // parseBoolean gives true only for "true" in any letter case, so null or any other
            // text hides the icon.
            Boolean responded = Boolean.parseBoolean(phonecalls.get(position).getResponded());
            if(responded){
                holder.pRRIV.setVisibility(View.VISIBLE);
            } else {
                holder.pRRIV.setVisibility(View.GONE);
            }
        } catch (Exception e){
            holder.pRRIV.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if(phonecalls==null){
            return 0;
        } else {
            return phonecalls.size();
        }
    }

    /**
     * The call goes to the details screen as JSON under "phonecall", and the calls meta goes under
     * "calls_meta". The cast throws ClassCastException if the context is not a MainActivity.
     */
    private void itemClicked(int position){
        // open the details screen of the phonecall
        Intent intent = new Intent(context, PhonecallDetailsActivity.class);
        intent.putExtra("phonecall", new Gson().toJson(phonecalls.get(position)));
        intent.putExtra("calls_meta", new Gson().toJson(((MainActivity)context).getCallsMeta()));
        context.startActivity(intent);
    }
    /**
     * For a call number "A B", only "A" is dialed. A null number leaves phoneNumber null, and
     * nullToDash turns it into the text passed to makePhonecall.
     */
    private void callClicked(int position){
        String phoneNumber = null;
        if(phonecalls.get(position).getCallNumber()!=null) {
            phoneNumber = phonecalls.get(position).getCallNumber().split(Pattern.quote(" "))[0];
        }
        Utils.makePhonecall(context, Utils.nullToDash(phoneNumber));
    }

    /**
     * Looks up each row view by id once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView pRNTV, pRDTV, pRTTV, pRMTV;
        public final ImageButton pRIB;
        public final ConstraintLayout pCRL;
        public final View pRV, pRBCV;
        public final ImageView pRRIV;

        public ViewHolder(View view) {
            super(view);
            pRNTV = view.findViewById(R.id.pRNTV);
            pRDTV = view.findViewById(R.id.pHRDTV);
            pRTTV = view.findViewById(R.id.pHRTTV);
            pRMTV = view.findViewById(R.id.pHRMTV);
            pRIB = view.findViewById(R.id.pRIB);
            pCRL = view.findViewById(R.id.pCRL);
            pRV = view.findViewById(R.id.pRV);
            pRBCV = view.findViewById(R.id.pRBCV);
            pRRIV = view.findViewById(R.id.pRRIV);
        }
    }
}
