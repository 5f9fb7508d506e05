/*
 * SHOWS A LIST OF CONTACT CUSTOM FIELDS IN A RECYCLERVIEW, ONE ROW PER FIELD WITH ITS LABEL ABOVE
 * ITS VALUE. EACH ROW IS INFLATED FROM adapter_contact_details_row, THE VIEW HOLDER LOOKS UP ITS
 * TWO TEXT VIEWS ONCE, AND BINDING FILLS THEM FROM THE FIELD AT THAT POSITION.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.models.ContactsList.ContactsCustomFields;

import java.util.ArrayList;

public class ContactDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ContactDetailsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<ContactsCustomFields> list;
    private Context context;

    public ContactDetailsRecyclerViewAdapter(ArrayList<ContactsCustomFields> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact_details_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // THE LABEL GOES TO THE FIRST TEXT VIEW AND THE VALUE TO THE SECOND, EACH PASSED THROUGH
        // Utils.nullToDash BEFORE IT IS SET.
        holder.cDRTTV.setText(Utils.nullToDash(list.get(position).getLabel()));
        holder.cDRBTV.setText(Utils.nullToDash(list.get(position).getValue()));
    }

    @Override
    public int getItemCount() {
        // A NULL LIST COUNTS AS EMPTY, SO THE RECYCLERVIEW SHOWS NO ROWS INSTEAD OF CALLING size()
        // ON NULL.
        return list == null ? 0 : list.size();
    }

    /**
     * HOLDS THE TWO TEXT VIEWS OF A ROW SO THAT BINDING DOES NOT SEARCH THE LAYOUT AGAIN EACH TIME
     * A ROW IS REUSED.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView cDRTTV;
        final TextView cDRBTV;

        ViewHolder(View view) {
            super(view);
            cDRTTV = view.findViewById(R.id.cDRTTV);
            cDRBTV = view.findViewById(R.id.cDRBTV);
        }
    }
}
