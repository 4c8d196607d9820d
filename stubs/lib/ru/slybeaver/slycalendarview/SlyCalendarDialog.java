// Small replacement for SlyCalendarView (ru.slybeaver.slycalendarview, not served by any registry here): a dialog
// to pick a date range on a calendar. It opens on the given start and end dates; the first tap picks a new start,
// the next one the end (an earlier day swaps them). OK answers onDataSelected(first, second, 0, 0) (there is no
// time picker here, so hours and minutes are 0); Cancel, back or a tap outside answer onCancelled().
package ru.slybeaver.slycalendarview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each setter stores an option and returns the dialog for chaining; onCreateDialog reads these
 * options only when the dialog is built, so set them before showing it. The calendar's date
 * listener and the OK button share firstDate and secondDate: each tap updates them and the header
 * text, and OK passes on whatever they hold then. secondDate is null in single mode and after a
 * tap that only picks a new start.
 */
public class SlyCalendarDialog extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    private boolean single = false;
    private boolean firstMonday = true;
    private Date startDate;
    private Date endDate;
    private Callback callback;
    private int headerColor = Color.DKGRAY;
    private int selectedColor = Color.DKGRAY;

    private Calendar firstDate;
    private Calendar secondDate;

    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setFirstMonday(boolean firstMonday) {
        this.firstMonday = firstMonday;
        return this;
    }

    public SlyCalendarDialog setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public SlyCalendarDialog setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public SlyCalendarDialog setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        return this;
    }

    public SlyCalendarDialog setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        firstDate = calendarOf(startDate != null ? startDate : new Date());
        secondDate = single || endDate == null ? null : calendarOf(endDate);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        final TextView header = new TextView(requireContext());
        header.setBackgroundColor(headerColor);
        header.setTextColor(Color.WHITE);
        header.setTextSize(18f);
        header.setPadding(padding, padding, padding, padding);
        header.setText(rangeText());

        CalendarView calendarView = new CalendarView(requireContext());
        calendarView.setFirstDayOfWeek(firstMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        calendarView.setDate(firstDate.getTimeInMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                if (single || secondDate != null) {
                    firstDate = picked;
                    secondDate = null;
                } else if (picked.before(firstDate)) {
                    secondDate = firstDate;
                    firstDate = picked;
                } else {
                    secondDate = picked;
                }
                header.setText(rangeText());
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(header)
                .setView(calendarView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onDataSelected(firstDate, secondDate, 0, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(selectedColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(selectedColor);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private String rangeText() {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        if (single) {
            return format.format(firstDate.getTime());
        }
        return format.format(firstDate.getTime()) + " - " + (secondDate == null ? "" : format.format(secondDate.getTime()));
    }
}
