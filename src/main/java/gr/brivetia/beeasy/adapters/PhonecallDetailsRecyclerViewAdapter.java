/*
 * Lists a phonecall's custom fields as read-only rows. Each CallsCustomFields item is bound by its
 * data type. Type 5 is shown as a disabled switch that carries the label and a checked state, and
 * any other type as a label text and a value text. nullToDash stands in for null text in both
 * cases.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.models.CallsDetails.CallsCustomFields;

import java.util.ArrayList;

public class PhonecallDetailsRecyclerViewAdapter extends RecyclerView.Adapter<PhonecallDetailsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<CallsCustomFields> list;
    private Context context;

    public PhonecallDetailsRecyclerViewAdapter(ArrayList<CallsCustomFields> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phonecall_details_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.pDRTTV.setText(Utils.nullToDash(list.get(position).getLabel()));
        // The data type string is parsed as an int. Every visibility is set in both branches
        // because a recycled row may have shown the other kind of field.
        if (Integer.parseInt(list.get(position).getDataType()) == 5) {
            holder.pDRTTV.setVisibility(View.GONE);
            holder.pDRVS.setVisibility(View.VISIBLE);
            holder.pDRVTV.setVisibility(View.GONE);
            holder.pDRVS.setText(Utils.nullToDash(list.get(position).getLabel()));
            try {
                // Only a value of "true", in any letter case, checks the switch.
                holder.pDRVS.setChecked(Boolean.parseBoolean(list.get(position).getValue()));
            } catch (Exception e) {
                //ignore
            }
            // Disabled so that the switch only shows the stored value and the user cannot toggle
            // it.
            holder.pDRVS.setEnabled(false);
        } else {
            holder.pDRTTV.setVisibility(View.VISIBLE);
            holder.pDRVS.setVisibility(View.GONE);
            holder.pDRVTV.setVisibility(View.VISIBLE);
            holder.pDRVTV.setText(Utils.nullToDash(list.get(position).getValue()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        if(list==null){
            return 0;
        } else {
            return list.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView pDRTTV, pDRVTV;
        final Switch pDRVS;

        ViewHolder(View view) {
            super(view);
            pDRTTV = view.findViewById(R.id.pDRTTV);
            pDRVTV = view.findViewById(R.id.pDRVTV);
            pDRVS = view.findViewById(R.id.pDRVS);
        }
    }
}
