/*
 * SHOWS A CONTACT LIST WHERE EACH ROW CARRIES THE CONTACT NAME, A CALL BUTTON AND A MAIL BUTTON.
 * BINDING FILLS THE NAME, HIDES THE DIVIDER ON THE LAST ROW AND ATTACHES THREE CLICK LISTENERS
 * THAT PASS THE ROW POSITION TO itemClicked, callClicked OR mailClicked. THOSE HELPERS READ THE
 * CONTACT AT THAT POSITION FROM THE SAME LIST: THE ROW OPENS ContactDetailsActivity, WHILE THE
 * BUTTONS TAKE THE FIRST ENTRY OF THE COMMA SEPARATED PHONES OR EMAILS AND HAND IT TO Utils.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Utils;
import gr.brivetia.beeasy.activities_contacts.ContactDetailsActivity;
import gr.brivetia.beeasy.models.ContactsList.ContactsBrief;

import java.util.List;
import java.util.regex.Pattern;

public class ContactsRecyclerViewAdapter extends RecyclerView.Adapter<ContactsRecyclerViewAdapter.ViewHolder> {

    private List<ContactsBrief> contacts;
    private Context context;

    public ContactsRecyclerViewAdapter(List<ContactsBrief> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contacts_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // THE FULL NAME PASSES THROUGH Utils.nullToDash BEFORE IT IS SHOWN.
        String contactName = Utils.nullToDash(contacts.get(position).getFullname());
        holder.cRNTV.setText(contactName);


        // THE LAST ROW HIDES ITS DIVIDER, SO NO LINE IS DRAWN BELOW THE LIST. A REUSED ROW SHOWS IT
        // AGAIN.
        holder.cRV.setVisibility(position == contacts.size() - 1 ? View.GONE : View.VISIBLE);


        // A TAP ANYWHERE ON THE ROW CONTAINER OPENS THE DETAILS SCREEN FOR THE CONTACT AT THIS
        // POSITION.
        holder.cRCL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                itemClicked(position);
            }
        });

        holder.cRCIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callClicked(position);
            }
        });

        holder.cRMIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailClicked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A NULL LIST COUNTS AS EMPTY, SO NO ROWS ARE SHOWN.
        return contacts == null ? 0 : contacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView cRNTV;
        public final ImageButton cRCIB;
        public final ImageButton cRMIB;
        public final View cRV;
        public final ConstraintLayout cRCL;

        public ViewHolder(View view) {
            super(view);
            cRNTV = view.findViewById(R.id.cRNTV);
            cRCIB = view.findViewById(R.id.cRCIB);
            cRMIB = view.findViewById(R.id.cRMIB);
            cRV = view.findViewById(R.id.cRV);
            cRCL = view.findViewById(R.id.cRCL);
        }
    }

    /**
     * THE DETAILS SCREEN RECEIVES ONLY THE CONTACT ID, UNDER THE EXTRA KEY "contactId", AND IS
     * STARTED FROM THE CONTEXT GIVEN TO THE ADAPTER.
     */
    private void itemClicked(int position){

        Intent in = new Intent(context, ContactDetailsActivity.class);
        in.putExtra("contactId", contacts.get(position).getId());

        context.startActivity(in);
    }

    private void callClicked(int position){

        String firstCellNumber = null;

        // Pattern.quote MAKES THE COMMA MATCH LITERALLY. EXAMPLE: PHONES "A,B" SPLITS INTO "A" AND
        // "B" AND ONLY "A" IS USED; A VALUE WITH NO COMMA IS USED WHOLE.
        if(contacts.get(position).getPhones() != null) firstCellNumber = contacts.get(position).getPhones().split(Pattern.quote(","))[0];
        // WHEN PHONES IS NULL, firstCellNumber STAYS NULL AND GOES THROUGH Utils.nullToDash BEFORE
        // IT REACHES Utils.makePhonecall.
        Utils.makePhonecall(context, Utils.nullToDash(firstCellNumber));
    }

    private void mailClicked(int position){

        String firstEmail = null;

        // SAME RULE AS FOR PHONES: ONLY THE PART BEFORE THE FIRST COMMA IS USED, AND A NULL EMAILS
        // VALUE LEAVES firstEmail NULL BEFORE Utils.nullToDash.
        if(contacts.get(position).getEmails() != null) firstEmail = contacts.get(position).getEmails().split(Pattern.quote(","))[0];
        Utils.sendEmail(context, Utils.nullToDash(firstEmail));
    }


}
