package gr.brivetia.beeasy.activities_events;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import gr.brivetia.beeasy.Utils.Dialogs;

import java.util.Calendar;

/**
 * A {@link DialogFragment} that lets the user pick a time within given bounds.
 * Use the {@link TimePickerFragment#newInstanceFrom} / {@link #newInstanceTo}
 * factory methods to create an instance of this fragment.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String ARG_MIN_MIN = "param1";
    private static final String ARG_MIN_HR = "param2";
    private static final String ARG_MAX_MIN = "param3";
    private static final String ARG_MAX_HR = "param4";
    private static final String ARG_SOURCE = "param5";

    /**
     * Defaults lie outside any time the picker returns (hours 0–23, minutes 0–59). With sources 1
     * and 2 an unset bound accepts every time. With source 4 an unset minimum of -1:-1 rejects
     * every time.
     */
    private int minMin = -1;
    private int minHr = -1;
    private int maxMin = 61;
    private int maxHr = 25;
    private int source = 1;

    private Context context;

    private OnFragmentInteractionListener mListener;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimePickerFragment.
     */
    public static TimePickerFragment newInstanceTo(int minMin, int minHr, int source) {
        // Stores only the lower bound and the caller's source. The upper bound keeps its default
        // of 25:61.
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MIN_MIN, minMin);
        args.putInt(ARG_MIN_HR, minHr);
        args.putInt(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimePickerFragment.
     */
    public static TimePickerFragment newInstanceFrom(int maxMin, int maxHr) {
        // Stores only the upper bound, and the source is always 1, so this picker only checks "not
        // after max".
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MAX_MIN, maxMin);
        args.putInt(ARG_MAX_HR, maxHr);
        args.putInt(ARG_SOURCE, 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Bounds are read here, so they apply to every dialog created. Without arguments the field
        // defaults stay.
        if (getArguments() != null) {
            minMin = getArguments().getInt(ARG_MIN_MIN, -1);
            minHr = getArguments().getInt(ARG_MIN_HR, -1);
            maxMin = getArguments().getInt(ARG_MAX_MIN, 61);
            maxHr = getArguments().getInt(ARG_MAX_HR, 25);
            source = getArguments().getInt(ARG_SOURCE, 1);
        }


        // The picker opens at the current time, not at either bound.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement the listener. Attaching to any other context fails at once
        // instead of on the first pick.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        context = null;
        super.onDetach();
    }

    /**
     * Hours are compared first and minutes only on an equal hour. With source 1 and a max of
     * 14:30, 14:30 passes but 14:31 and 15:00 fail. With source 4 and a min of 9:15, 9:14 passes
     * but 9:15 fails. Any other source value produces neither a callback nor an error.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // source 1: not after the max time; 2: not before the min time; 4: strictly before the min time
        if (source == 1){
            if (hour < maxHr){
                mListener.onFragmentInteraction(hour, minute);
            }else if (hour == maxHr){
                if (minute <= maxMin){
                    mListener.onFragmentInteraction(hour, minute);
                }else{
                    Dialogs.timeMismatchError(context);
                }
            }else {
                Dialogs.timeMismatchError(context);
            }
        }else if (source == 2){
            if (hour > minHr){
                mListener.onFragmentInteraction(hour, minute);
            }else if (hour == minHr){
                if (minute >= minMin){
                    mListener.onFragmentInteraction(hour, minute);
                }else{
                    Dialogs.timeMismatchError(context);
                }
            }else {
                Dialogs.timeMismatchError(context);
            }
        }else if (source == 4){
            if (hour < minHr){
                mListener.onFragmentInteraction(hour, minute);
            }else if (hour == minHr){
                if (minute < minMin){
                    mListener.onFragmentInteraction(hour, minute);
                }else{
                    // Source 4 reports a different error dialog from sources 1 and 2.
                    Dialogs.timeMismatchNotificationError(context);
                }
            }else {
                Dialogs.timeMismatchNotificationError(context);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the selected time.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int hourOfDay, int minute);
    }
}
