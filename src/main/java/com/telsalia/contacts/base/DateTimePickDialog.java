/*
 * Builds a date picker stacked above a 24-hour time picker, both started from the given Calendar,
 * and shows them in an AlertDialog before the constructor returns. Confirm reads the pickers'
 * current values and passes them to the listener, and cancel only closes the dialog. The listener
 * is read only when confirm is clicked, so setOnDateTimeSetListener and hideDatePicker still take
 * effect when called after construction.
 */
package com.telsalia.contacts.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择弹框：构造时即显示，确定时回调 OnDateTimeSetListener
 */
public class DateTimePickDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int day, int hour, int minute);
    }

    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnDateTimeSetListener listener;

    public DateTimePickDialog(Activity activity, Calendar initial) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(activity);
        // Calendar.MONTH is zero-based (January is 0), and getMonth reports it back zero-based, so
        // listeners receive 0 to 11.
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DATE), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With no listener set, confirm just dismisses the dialog.
                        if (listener != null) {
                            listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }
                    }
                })
                .show();
    }

    /**
     * Only the time is then picked, but the listener still gets the date picker's values, which
     * stay at the initial date.
     */
    public void hideDatePicker() {
        datePicker.setVisibility(View.GONE);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }
}
