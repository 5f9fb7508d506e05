/*
 * SHOWS THE EVENTS OF ONE DAY, EACH ROW WITH A START AND END TIME, A TITLE, A DIVIDER AND A
 * BACKGROUND TINTED FROM THE EVENT COLOR. BINDING SPLITS THE DATETIME STRINGS AT "T", DROPS THE
 * SECONDS AND ATTACHES A LISTENER THAT PASSES THE POSITION TO itemSelected. AN EVENT WITHOUT A
 * CALL ID OPENS NewAppointmentActivity DIRECTLY, WHILE ONE WITH A CALL ID GOES THROUGH showDialog,
 * WHICH OFFERS THE CALL OR THE EVENT. BOTH PATHS CAST THE CONTEXT TO MainActivity TO READ THE
 * EVENTS META, CALLS META AND CALLS LIST, WHICH GSON TURNS INTO JSON STRING EXTRAS.
 */
package gr.brivetia.beeasy.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.activities_events.NewAppointmentActivity;
import gr.brivetia.beeasy.activities_phonecalls.PhonecallDetailsActivity;
import gr.brivetia.beeasy.activities_primary.MainActivity;
import gr.brivetia.beeasy.models.CallsList.CallsList;
import gr.brivetia.beeasy.models.CallsMeta.CallsMeta;
import gr.brivetia.beeasy.models.EventsList;
import gr.brivetia.beeasy.models.EventsMeta.EventsMeta;

import java.util.List;
import java.util.regex.Pattern;

public class DayEventsRecyAdapter extends RecyclerView.Adapter<DayEventsRecyAdapter.ViewHolder> {

    private List<EventsList> list;
    private Context context;
    // THE DIALOG THAT APPEARS WHEN AN EVENT WITH A CALL IS CLICKED
    private AlertDialog dialog;

    public DayEventsRecyAdapter(List<EventsList> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_day_events_recy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // GET THE START DATETIME IN A []
        String[] startEventsDateTime = list.get(position).getStart().split(Pattern.quote("T"));
        // GET THE END DATETIME IN A []
        String[] endingEventsDateTime = list.get(position).getEnd().split(Pattern.quote("T"));

        // ONLY A VALUE WITH EXACTLY ONE "T" SPLITS INTO TWO PARTS, AND BOTH START AND END MUST DO
        // SO BEFORE THE TIME AND TITLE ARE SHOWN.
        if (startEventsDateTime.length == 2 && endingEventsDateTime.length == 2) {

            String[] startHourMinSec = startEventsDateTime[1].split(Pattern.quote(":"));
            String[] endHourMinSec = endingEventsDateTime[1].split(Pattern.quote(":"));

            // EXAMPLE: A TIME PART "09:30:00" SPLITS INTO THREE PIECES AND IS REPLACED BY "09:30";
            // A TIME SUCH AS "09:30" SPLITS INTO TWO AND IS KEPT AS IT IS.
            if (startHourMinSec.length == 3) startEventsDateTime[1] = startHourMinSec[0] + ":" + startHourMinSec[1];
            if (endHourMinSec.length == 3) endingEventsDateTime[1] = endHourMinSec[0] + ":" + endHourMinSec[1];

            // WITH START "09:30" AND END "10:15" THE ROW READS "09:30 - 10:15".
            String timeRange = startEventsDateTime[1] + " - " + endingEventsDateTime[1];
            holder.dayEventsRecyRowTime.setText(timeRange);
            holder.dayEventsRecyRowTitle.setText(list.get(position).getTitle());
        } else {
            // OTHERWISE BOTH STAY EMPTY, ALSO ON A ROW THAT SHOWED AN EARLIER EVENT.
            holder.dayEventsRecyRowTime.setText("");
            holder.dayEventsRecyRowTitle.setText("");
        }

        // THE LAST ROW HIDES ITS DIVIDER LINE, AND A REUSED ROW SHOWS IT AGAIN.
        holder.dayEventsRecyRowLine.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);

        // THE WHOLE ROW CONTAINER IS THE TAP TARGET; WHAT OPENS DEPENDS ON WHETHER THE EVENT HAS A
        // CALL ID.
        holder.dayEventsRecyRowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    itemSelected(position);

            }
        });

        // IF THE EVENT HAS COLOR, APPLY IT TO THE ROW BACKGROUND
        if(list.get(position).getBackgroundColor() != null){

            // AN ALPHA OF 70 OUT OF 255 DRAWS THE EVENT COLOR AT ABOUT 27% OPACITY.
            int bgcolor;
            try{

                // TRY TO GET THE COLOR
                int color = Color.parseColor(list.get(position).getBackgroundColor());
                // CREATE AN ARGB FROM THE COLOR WITH AN ALPHA OF 70
                bgcolor = Color.argb(70, Color.red(color), Color.green(color), Color.blue(color));
            } catch (Exception e){

                // IF THERE IS AN ERROR, E.G. AN INCOMPATIBLE COLOR FROM THE SERVER, THEN APPLY USUAL BG COLOR
                bgcolor = context.getResources().getColor(R.color.colorPrimary);
            }

            // SET THE BG COLOR OF THE EVENT ROW
            holder.dayEventsRecyRowBgColor.setBackgroundColor(bgcolor);

        } else {
            // A NULL COLOR CLEARS THE BACKGROUND THAT A REUSED ROW MAY STILL HAVE.
            holder.dayEventsRecyRowBgColor.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        // A NULL LIST COUNTS AS EMPTY, SO NO ROWS ARE SHOWN.
        return list == null ? 0 : list.size();
    }

    /**
     * LOOKS UP THE ROW VIEWS ONCE SO THAT REBINDING A REUSED ROW DOES NOT SEARCH THE LAYOUT AGAIN.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        final TextView dayEventsRecyRowTime;
        final TextView dayEventsRecyRowTitle;
        final ConstraintLayout dayEventsRecyRowContainer;
        final View dayEventsRecyRowLine;
        final View dayEventsRecyRowColor;
        final View dayEventsRecyRowBgColor;

        ViewHolder(View v){
            super(v);
            dayEventsRecyRowTime = v.findViewById(R.id.dayEventsRecyRowTime);
            dayEventsRecyRowTitle = v.findViewById(R.id.dayEventsRecyRowTitle);
            dayEventsRecyRowContainer = v.findViewById(R.id.dayEventsRecyRowContainer);
            dayEventsRecyRowLine = v.findViewById(R.id.dayEventsRecyRowLine);
            dayEventsRecyRowColor = v.findViewById(R.id.dayEventsRecyRowColor);
            dayEventsRecyRowBgColor = v.findViewById(R.id.dayEventsRecyRowBgColor);
        }
    }

    /**
     * A NULL CALL ID MEANS THE EVENT STANDS ALONE, SO THE EDIT SCREEN OPENS AT ONCE; ANY OTHER
     * VALUE ASKS THE USER FIRST THROUGH showDialog.
     */
    private void itemSelected(int position){

        if(list.get(position).getCallid() == null) {

            Intent in = new Intent(context, NewAppointmentActivity.class);
            in.putExtra("eventId", list.get(position).getId());
            in.putExtra("contactName", list.get(position).getContact());
            // THE CAST REQUIRES THE ADAPTER CONTEXT TO BE A MainActivity; ANY OTHER CONTEXT THROWS
            // ClassCastException HERE. EACH OBJECT IS SERIALISED AS ITS DECLARED CLASS SO THE
            // INTENT CARRIES IT AS A JSON STRING.
            in.putExtra("eventsMeta", new Gson().toJson(((MainActivity)context).getEventsMeta(), EventsMeta.class));
            in.putExtra("calls_meta", new Gson().toJson(((MainActivity)context).getCallsMeta(), CallsMeta.class));
            in.putExtra("calls_list", new Gson().toJson(((MainActivity)context).getCallsList(), CallsList.class));

            context.startActivity(in);
        } else {

            showDialog(position);
        }
    }

    /**
     * BUILDS A NEW DIALOG ON EACH CALL AND KEEPS IT IN THE dialog FIELD, SO EACH BUTTON LISTENER
     * CAN DISMISS IT AFTER STARTING ITS SCREEN.
     */
    private void showDialog(int position){

        dialog = new AlertDialog.Builder(context).create();
        // NO PARENT IS GIVEN BECAUSE THE VIEW IS HANDED TO THE DIALOG THROUGH setView BELOW.
        View view = LayoutInflater.from(context).inflate(R.layout.where_to_go_after_pressing_event_dialog, null);

        Button editCallButton = view.findViewById(R.id.editCallButton);
        Button editEventButton = view.findViewById(R.id.editEventButton);

        editCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // THE CALL SCREEN GETS THE CALLS META AS JSON AND THE CALL ID OF THE EVENT AT THIS
                // POSITION.
                Intent in = new Intent(context, PhonecallDetailsActivity.class);
                in.putExtra("calls_meta", new Gson().toJson(((MainActivity)context).getCallsMeta(), CallsMeta.class));
                in.putExtra("call_id", list.get(position).getCallid());

               context.startActivity(in);

                dialog.dismiss();

            }
        });

        editEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PUTS THE SAME FIVE EXTRAS THAT itemSelected PUTS FOR AN EVENT WITHOUT A CALL, SO
                // BOTH PATHS OPEN THE EDIT SCREEN THE SAME WAY.
                Intent in = new Intent(context, NewAppointmentActivity.class);
                in.putExtra("eventId", list.get(position).getId());
                in.putExtra("contactName", list.get(position).getContact());
                in.putExtra("eventsMeta", new Gson().toJson(((MainActivity)context).getEventsMeta(), EventsMeta.class));
                in.putExtra("calls_meta", new Gson().toJson(((MainActivity)context).getCallsMeta(), CallsMeta.class));
                in.putExtra("calls_list", new Gson().toJson(((MainActivity)context).getCallsList(), CallsList.class));

                context.startActivity(in);

                dialog.dismiss();
            }
        });


        dialog.setView(view);
        // LETS THE BACK KEY CLOSE THE DIALOG WITHOUT OPENING EITHER SCREEN.
        dialog.setCancelable(true);

        dialog.show();
    }
}
