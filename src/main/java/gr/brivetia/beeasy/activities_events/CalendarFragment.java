/*
 * Shows the days of one month as a horizontal strip and, below it, the events of a date range. The
 * selected date lives in the year, month and day strings. updateMonth and daySelected turn it into
 * the static from and to strings, and performApiCall sends those with the static filters to
 * EventsManager. The answer arrives in eventsListCallback, which rebuilds the strip through
 * setupCalendar when the month has changed and lists the sorted events. The first range runs from
 * today to the next day, and onResume asks again unless a request is pending.
 */
package gr.brivetia.beeasy.activities_events;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import gr.brivetia.beeasy.R;
import gr.brivetia.beeasy.Utils.Dialogs;
import gr.brivetia.beeasy.adapters.DayEventsRecyAdapter;
import gr.brivetia.beeasy.adapters.MonthDaysRecyAdapter;
import gr.brivetia.beeasy.managers.EventsManager;
import gr.brivetia.beeasy.models.EventsList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarFragment extends Fragment {

    /**
     * The selected date, kept as strings. They start zero-padded, as "05" and "03", but
     * updateMonth writes month unpadded, as "3". Every use parses them back to numbers.
     */
    private String year, month, day, monthString;
    private String[] monthNames;

    private TextView monthTitle;
    private ImageButton monthNext, monthPrevious;
    private RecyclerView monthDaysRecy, dayEventsRecy;
    /**
     * Month whose day strip is on screen; setupCalendar builds a new strip adapter only when month
     * differs from it.
     */
    private String lastMonth = "";
    public SweetAlertDialog loadingDialog = null;

    /**
     * Static date range sent with each request as day-month-year strings. All instances share it,
     * and it keeps its value when the view is recreated.
     */
    public static String from = "";
    public static String to = "";

    /**
     * True from performApiCall until eventsListCallback; onResume checks it so as not to send a
     * second request.
     */
    private Boolean isCurDownloading = false;


    /**
     * Static filters sent with every request. This file never assigns them, so they keep whatever
     * value is held on the class.
     */
    public static String clientid = "";
    public static String customfields = "";

    public static String calltypeid = "";
    public static String eventstatusid = "";

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the request from initializeFragment is usually still pending, so no
        // second one is sent; later resumes refresh the current range.
        if (!isCurDownloading)
            performApiCall();

    }

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    private View view;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initializeFragment();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    private void initializeFragment() {
        // Indexed by month - 1 to build the title, so "03" gives index 2.
        monthNames = new String[]{getString(R.string.jan), getString(R.string.feb), getString(R.string.mar), getString(R.string.apr), getString(R.string.may), getString(R.string.jun), getString(R.string.jul), getString(R.string.aug), getString(R.string.sep), getString(R.string.oct), getString(R.string.nov), getString(R.string.dec)};

        monthTitle = view.findViewById(R.id.monthTitle);
        monthNext = view.findViewById(R.id.monthNext);
        monthPrevious = view.findViewById(R.id.monthPrevious);
        monthDaysRecy = view.findViewById(R.id.monthDaysRecy);
        dayEventsRecy = view.findViewById(R.id.dayEventsRecy);

        monthPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMonth(-1);
            }
        });

        monthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMonth(1);
            }
        });

        monthDaysRecy.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        dayEventsRecy.setLayoutManager(new LinearLayoutManager(context));

        // Each part is read from the current time, zero-padded, so the 5th gives "05".
        day = new SimpleDateFormat("dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        month = new SimpleDateFormat("MM", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        year = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        monthString = monthNames[Integer.parseInt(month) - 1] + " " + year;
        monthTitle.setText(monthString);

        from = day + "-" + month + "-" + year;
        // The next day, unpadded, in the next month or year after the last day: "05" gives "6",
        // and the 31st of December gives 1-01 of the next year.
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DATE, 1);
        to = new SimpleDateFormat("d-MM-yyyy", Locale.ENGLISH).format(nextDay.getTime());

        performApiCall();
    }

    /**
     * A null list is treated as a connection failure and leaves the strip and the event list as
     * they were.
     */
    public void eventsListCallback(ArrayList<EventsList> eventsList) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (eventsList != null) {
            setupCalendar();

            // Events are shown in EventsList's own natural order.
            Collections.sort(eventsList);
            DayEventsRecyAdapter adapter = new DayEventsRecyAdapter(eventsList, context);
            dayEventsRecy.setAdapter(adapter);
        } else {
            Dialogs.genericConnectionError(context);
        }

        isCurDownloading = false;
    }

    public void performApiCall() {
        isCurDownloading = true;
        // A new dialog is made for every request and kept here so that the answer can dismiss it.
        loadingDialog = Dialogs.loadingDialog(context);
        if (!loadingDialog.isShowing())
            loadingDialog.show();

        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token", "");
        new EventsManager().getEventsList(context, token, from, to, clientid, calltypeid, eventstatusid, customfields, CalendarFragment.this);

    }

    /**
     * Moves the shown month by delta and keeps the selected day. A delta other than -1 or 1 leaves
     * the month as it is but still requests again. Going back from January gives December of the
     * year before, and going on from December gives January of the next year.
     */
    private void updateMonth(int delta) {
        if (delta == -1) {
            int tmpMonth = Integer.parseInt(month) - 1;
            if (tmpMonth == 0) {
                tmpMonth = 12;
                year = Integer.toString(Integer.parseInt(year) - 1);
            }
            month = Integer.toString(tmpMonth);
        } else if (delta == 1) {
            int tmpMonth = Integer.parseInt(month) + 1;
            if (tmpMonth == 13) {
                year = Integer.toString(Integer.parseInt(year) + 1);
                tmpMonth = 1;
            }
            month = Integer.toString(tmpMonth);
        }

        monthString = monthNames[Integer.parseInt(month) - 1] + " " + year;
        monthTitle.setText(monthString);
        // Days in the new month; GregorianCalendar counts months from 0.
        int maxDay = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, 1).getActualMaximum(Calendar.DATE);
        int fromDay = Integer.parseInt(day);
        int toDay = Integer.parseInt(day) + 1;
        int toMonth = Integer.parseInt(month);
        int toYear = Integer.parseInt(year);
        // If the selected day is the new month's last or lies beyond it, the range falls back to
        // the 1st and 2nd. Day 30 moving into a 30-day month gives toDay 31 > 30, so 1 to 2, while
        // day 15 gives 15 to 16.
        if (toDay > maxDay) {
            fromDay = 1;
            toDay = 2;
        }

        from = Integer.toString(fromDay) + "-" + month + "-" + year;
        to = Integer.toString(toDay) + "-" + Integer.toString(toMonth) + "-" + Integer.toString(toYear);

        performApiCall();
    }

    /**
     * Builds one label per day of the current month, such as "Mon-1": the English short weekday, a
     * hyphen, then the day number.
     */
    private void setupCalendar() {
        ArrayList<String> dayNumsEngList = new ArrayList<>();
        int maxDay = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, 1).getActualMaximum(Calendar.DATE);
        for (int i = 1; i <= maxDay; i++) {
            String dayString = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, i).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
            dayString += "-" + i;
            dayNumsEngList.add(dayString);
        }

        // Only a month change replaces the strip adapter, so picking a day within the same month
        // keeps the strip and its scroll position.
        if (!lastMonth.equals(month)) {
            MonthDaysRecyAdapter daysRecyAdapter = new MonthDaysRecyAdapter(dayNumsEngList, day, context, CalendarFragment.this);
            monthDaysRecy.setAdapter(daysRecyAdapter);
        }

        // Zero-based position of the selected day. lastMonth is updated only inside this check, so
        // a month counts as set up only once the strip has scrolled to that day.
        int dayScroll = Integer.parseInt(day) - 1;
        if (dayScroll <= dayNumsEngList.size()) {
            if (!lastMonth.equals(month)) {
                monthDaysRecy.scrollToPosition(dayScroll);
                lastMonth = month;
            }
        }
    }

    /**
     * Takes the day of the month as a string and asks for the events from that day to the next,
     * keeping the month and year. For example "31" in month 12 gives a range ending on 1-1 of the
     * next year.
     */
    public void daySelected(String day) {
        this.day = day;
        int maxDay = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, 1).getActualMaximum(Calendar.DATE);
        int toDay = Integer.parseInt(day) + 1;
        int toMonth = Integer.parseInt(month);
        int toYear = Integer.parseInt(year);
        if (toDay > maxDay) {
            // Last day of the month: the range ends on the first of the next month
            toDay = 1;
            toMonth = toMonth + 1;
            if (toMonth > 12) {
                toMonth = 1;
                toYear = toYear + 1;
            }
        }

        from = day + "-" + month + "-" + year;
        to = Integer.toString(toDay) + "-" + Integer.toString(toMonth) + "-" + Integer.toString(toYear);

        performApiCall();
    }
}
