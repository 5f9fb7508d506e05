/*
 * SHOWS A LIST OF STRINGS, EACH ROW WITH A DELETE ICON THAT REMOVES ITS ENTRY. THE ADAPTER KEEPS
 * THE LIST OBJECT IT WAS GIVEN RATHER THAN A COPY, SO A DELETION ALSO CHANGES THE CALLER'S LIST.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;

import java.util.ArrayList;

public class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.NewContactAdapterViewHolder> {

    private Context context;
    private ArrayList<String> list;

    public NewContactAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NewContactAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // INFLATES WITH THE CONTEXT GIVEN TO THE ADAPTER, WHILE PARENT IS STILL PASSED SO THE ROW
        // GETS ITS LAYOUT PARAMETERS WITHOUT BEING ATTACHED YET.
        View itemView = LayoutInflater.from(context).inflate(R.layout.new_contact_recycler_item, parent, false);
        return new NewContactAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NewContactAdapterViewHolder holder, int position) {
        String itemText = list.get(position);
        holder.itemText.setText(itemText);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // REMOVING AN ENTRY SHIFTS EVERY LATER ENTRY UP ONE PLACE, SO ALL ROWS ARE REBOUND
                // TO SHOW THEIR NEW TEXT.
                list.remove(position);
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        // THE LIST MUST NOT BE NULL HERE, SINCE size() IS CALLED ON IT DIRECTLY.
        return list.size();
    }

    public class NewContactAdapterViewHolder extends RecyclerView.ViewHolder{

        public TextView itemText;
        public ImageView deleteButton;

        public NewContactAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.newItem);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }
}
