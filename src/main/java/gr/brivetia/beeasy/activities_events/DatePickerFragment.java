/*
 * Shows a date picker opened on today and hands the chosen date to the host Activity, which must
 * implement OnFragmentInteractionListener. The factory methods put a bounding date and a mode
 * number, source, in the arguments. onCreateDialog reads them back, and onDateSet checks the
 * picked date against the bound for that mode. It then either calls onFragmentInteraction with the
 * year, the 1-based month and the day, or shows a date-mismatch error. Outside FilterActivity,
 * today is also the picker's minimum date.
 */
package gr.brivetia.beeasy.activities_events;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.activities_primary.FilterActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class that presents the date picker dialog
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Argument keys for the bounding date; the stored month is compared with the picked month
     * after it is made 1-based.
     */
    private static final String ARG_MIN_YEAR = "param1";
    private static final String ARG_MIN_MONTH = "param2";
    private static final String ARG_MIN_DAY = "param3";

    private static final String ARG_MAX_YEAR = "param4";
    private static final String ARG_MAX_MONTH = "param5";
    private static final String ARG_MAX_DAY = "param6";

    private static final String ARG_SOURCE = "param7"; //Which range check applies: none (0), up to the max date (1), from the min date (2), up to the min date (3)

    private int minYear = 0, minMonth = 0, minDay = 0;
    /**
     * Defaults used when a key is absent. The max date lies past any real date and the min date
     * before it, so a missing bound rejects nothing under sources 1 and 2.
     */
    private int maxYear = 3000, maxMonth = 13, maxDay = 32;
    private int source = 0;

    /**
     * The host Activity, cast in onAttach; it receives every accepted date.
     */
    private OnFragmentInteractionListener mListener;
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int year, int month, int day);
    }

    /**
     * For the start date of a range, the end date given here is its upper bound, checked under
     * source 1. Only the MAX keys are set, so the MIN ones fall back to 0.
     */
    public static DatePickerFragment newInstanceFrom(int maxYear, int maxMonth, int maxDay) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MAX_YEAR, maxYear);
        args.putInt(ARG_MAX_MONTH, maxMonth);
        args.putInt(ARG_MAX_DAY, maxDay);

        args.putInt(ARG_SOURCE, 1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picking an end date puts a floor under it, so the date is stored under the MIN keys and
     * checked with source 2.
     */
    public static DatePickerFragment newInstanceTo(int minYear, int minMonth, int minDay) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MIN_YEAR, minYear);
        args.putInt(ARG_MIN_MONTH, minMonth);
        args.putInt(ARG_MIN_DAY, minDay);

        args.putInt(ARG_SOURCE, 2);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the given date under the MIN keys whatever the parameter names, together with a
     * caller-chosen source. Under source 3 that date is an upper bound; under source 2 it is a
     * lower bound.
     */
    public static DatePickerFragment newInstanceTo(int maxYear, int maxMonth, int maxDay, int source) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MIN_YEAR, maxYear);
        args.putInt(ARG_MIN_MONTH, maxMonth);
        args.putInt(ARG_MIN_DAY, maxDay);

        args.putInt(ARG_SOURCE, source);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onAttach and cleared in onDetach; it builds the dialog and the error message.
     */
    Context context;

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the field defaults stay and source is 0, so any date is forwarded.
        if (getArguments() != null) {
            minYear = getArguments().getInt(ARG_MIN_YEAR, 0);
            minMonth = getArguments().getInt(ARG_MIN_MONTH, 0);
            minDay = getArguments().getInt(ARG_MIN_DAY, 0);

            maxYear = getArguments().getInt(ARG_MAX_YEAR, 3000);
            maxMonth = getArguments().getInt(ARG_MAX_MONTH, 13);
            maxDay = getArguments().getInt(ARG_MAX_DAY, 32);

            source = getArguments().getInt(ARG_SOURCE, 0);
        }

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH runs from 0 to 11, the form DatePickerDialog takes.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        Date today = c.getTime();

        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);

        // Past dates can only be picked from the filter screen
        if (! (context instanceof FilterActivity))
            dialog.getDatePicker().setMinDate(today.getTime());

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // The host Activity must be the listener; attaching to anything else fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        this.context = null;
        super.onDetach();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker reports months 0 to 11, while the bounds and the listener use 1 to 12.
        int formattedMonth = (month + 1);
        if (formattedMonth > 12){
            formattedMonth = 1;
        }

        // A source outside 0 to 3 neither forwards the date nor reports an error.
        if (source == 0) { //No date range
            mListener.onFragmentInteraction(year, formattedMonth, day); //FORWARD whatever was given to us
        } else if (source == 1) { //fromDate
            // Accepts a date on or before the max: an earlier year, an earlier month of that year,
            // or the same month up to maxDay. With max month 6 and day 15, day 16 of month 6 fails
            // and any day of month 5 passes.
            if (year < maxYear) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == maxYear && formattedMonth < maxMonth) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == maxYear && formattedMonth == maxMonth && day <= maxDay) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else { //if day > maxDay - STOP USER
                Dialogs.dateMismatchError(context);
            }
        } else if (source == 2) { //toDate
            // The mirror check: the date must be on or after the min date.
            if (year > minYear) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == minYear && formattedMonth > minMonth) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == minYear && formattedMonth == minMonth && day >= minDay) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else { //if day < minDay - STOP USER
                Dialogs.dateMismatchError(context);
            }
        } else if (source == 3) { //morphedToDate --> maxDate
            // The same test as source 1, but against the date stored under the MIN keys, which
            // acts as an upper bound here.
            if (year < minYear) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == minYear && formattedMonth < minMonth) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else if (year == minYear && formattedMonth == minMonth && day <= minDay) {
                mListener.onFragmentInteraction(year, formattedMonth, day);
            } else { //if day > minDay - STOP USER
                Dialogs.dateMismatchError(context);
            }
        }
    }

}
