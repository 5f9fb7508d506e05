/*
 * SHOWS THE DAYS OF A MONTH AS COLUMNS AND HIGHLIGHTS THE SELECTED ONE. EACH LIST ENTRY IS A NAME
 * AND A DAY NUMBER JOINED BY A DASH; THE NUMBER IS COMPARED WITH selectedDay TO CHOOSE BETWEEN TWO
 * COLOR SETS. A TAP STORES THE NEW DAY, REBINDS EVERY COLUMN SO THE HIGHLIGHT MOVES, AND THEN
 * REPORTS THE DAY TO THE HOSTING CalendarFragment.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.activities_events.CalendarFragment;

import java.util.List;
import java.util.regex.Pattern;

public class MonthDaysRecyAdapter extends RecyclerView.Adapter<MonthDaysRecyAdapter.ViewHolder> {

    private List<String> list;
    /**
     * KEPT AS A STRING BUT COMPARED AS A NUMBER, SO IT MUST PARSE AS AN INTEGER OR BINDING THROWS
     * NumberFormatException.
     */
    private String selectedDay;
    private Context context;
    CalendarFragment host;

    public MonthDaysRecyAdapter(List<String> list, String selectedDay, Context context, CalendarFragment host) {
        this.list = list;
        this.selectedDay = selectedDay;
        this.context = context;
        this.host = host;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_month_days_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // EXAMPLE: "Mon-5" GIVES "Mon" AND "5". AN ENTRY WITH NO DASH OR WITH MORE THAN ONE GIVES
        // ANOTHER PART COUNT, AND THE COLUMN IS LEFT UNCHANGED.
        String[] splitted = list.get(position).split(Pattern.quote("-"));
        if(splitted.length == 2) {

            holder.monthDaysRecyColumnDayName.setText(splitted[0]);
            holder.monthDaysRecyColumnDayNumber.setText(splitted[1]);

            // BOTH SIDES ARE PARSED, SO "05" AND "5" COUNT AS THE SAME DAY.
            if(Integer.parseInt(splitted[1]) == Integer.parseInt(selectedDay)) {
                holder.monthDaysRecyColumnContainer.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                holder.monthDaysRecyColumnDayName.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.monthDaysRecyColumnDayNumber.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            else {
                // THE UNSELECTED COLORS ARE SET EXPLICITLY SO THAT A REUSED COLUMN WHICH WAS
                // HIGHLIGHTED BEFORE LOSES ITS HIGHLIGHT.
                holder.monthDaysRecyColumnContainer.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.monthDaysRecyColumnDayName.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.monthDaysRecyColumnDayNumber.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }

            holder.monthDaysRecyColumnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    itemSelected(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        final TextView monthDaysRecyColumnDayName;
        final TextView monthDaysRecyColumnDayNumber;
        final ConstraintLayout monthDaysRecyColumnContainer;

        ViewHolder(View view){
            super(view);

            monthDaysRecyColumnDayName = view.findViewById(R.id.monthDaysRecyColumnDayName);
            monthDaysRecyColumnDayNumber = view.findViewById(R.id.monthDaysRecyColumnDayNumber);
            monthDaysRecyColumnContainer = view.findViewById(R.id.monthDaysRecyColumnContainer);
        }
    }

    /**
     * THE DAY NUMBER COMES FROM THE POSITION, NOT FROM THE ENTRY TEXT: POSITION 0 BECOMES "1",
     * POSITION 14 BECOMES "15". THE COLUMNS ARE REBOUND BEFORE THE HOST IS TOLD, SO THE HIGHLIGHT
     * MOVES EVEN IF THE HOST CALLBACK DOES NOTHING VISIBLE.
     */
    private void itemSelected(int position){

        selectedDay = Integer.toString(position + 1);
        notifyDataSetChanged();
        host.daySelected(selectedDay);
    }
}
