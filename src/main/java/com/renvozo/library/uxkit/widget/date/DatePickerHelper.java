/*
 * Shows a dialog with year, month and day wheels and passes the confirmed date to a listener. The
 * year wheel runs from 1900 to the current year, and each wheel index is turned into a value by
 * adding the start of that wheel's range. Whenever a wheel stops scrolling, updateDayWheel
 * refreshes the title and rebuilds the day wheel to the chosen month's real length, clamping the
 * day. The date format, current year and offset are static fields written by showDatePicker and
 * read by updateDayWheel, so they hold the values from the most recent dialog.
 */
package com.renvozo.library.uxkit.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.resources.R;
import com.renvozo.library.uxkit.widget.date.wheel.NumericWheelAdapter;
import com.renvozo.library.uxkit.widget.date.wheel.WheelScrollListener;
import com.renvozo.library.uxkit.widget.date.wheel.WheelView;

import java.util.Calendar;

/**
 * Simple helper to use DatePicker.
 *
 */
public class DatePickerHelper {

    public interface OnDateSetListener {
        /**
         * Gets called once the date picker's selected date is confirmed by the user.
         *
         * @param   year        The selected year.
         * @param   monthOfYear The selected month (1-12).
         * @param   dayOfMonth  The selected day of the month (1-31, depending on month).
         */
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Number of years from 1900 to the current year, recomputed on each showDatePicker; the first
     * year on the wheel is currentYear minus this.
     */
    private static int yearOffset = 100;
    private static int currentYear = 0;
    private static String dateFormat;

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // The new object is replaced at once by the resources' metrics, so the result is the pixel
        // width and height those metrics report.
        dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Point result = new Point(width, height);
        return result;
    }

    /**
     * Opens a date picker dialog with initial date set to "year", "month", "day".
     * Invokes callback "listener" once the date is confirmed.
     *
     * @param year         The initial year of the dialog.
     * @param month        The initial month of the dialog (0-11).
     * @param day          The initial day of the dialog (1-31)
     */
    public static void showDatePicker(final Context context, int year, int month, int day, final OnDateSetListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, R.style.date_dialog);
        View contentView = inflater.inflate(R.layout.uxkit_widget__select_date, null);

        final TextView show_date = (TextView) contentView.findViewById(R.id.tV_Select_Date_Title);
        dateFormat = context.getString(R.string.data_picker_data_format);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // With yearOffset = currentYear − 1900, index 0 on the year wheel is 1900 and index i is
        // year 1900 + i.
        yearOffset = currentYear - 1900;
        final WheelView wYear = (WheelView) contentView.findViewById(R.id.year);
        wYear.setAdapter(new NumericWheelAdapter((currentYear-yearOffset), currentYear));
        final WheelView wMonth = (WheelView) contentView.findViewById(R.id.month);
        // Index i shows i + 1, so the 0-11 month argument can be used directly as the wheel index.
        wMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wMonth.setCyclic(true);
        final WheelView wDay = (WheelView) contentView.findViewById(R.id.day);
        wDay.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        wDay.setCyclic(true);

        final Button submit = (Button) contentView.findViewById(R.id.btn_Select_Date_Submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts indices back to values: the year is 1900 + index, the month is index +
                // 1 giving 1-12, and the day is index + 1.
                listener.onDateSet(currentYear-yearOffset+wYear.getCurrentItem(), wMonth.getCurrentItem()+1, wDay.getCurrentItem()+1);
                dialog.dismiss();
            }
        });

        Button cancel = (Button) contentView.findViewById(R.id.btn_Select_Date_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        WheelScrollListener wheelScrollListener = new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Submit stays disabled while any wheel moves, so a date cannot be confirmed
                // before its value settles.
                submit.setEnabled(false);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                submit.setEnabled(true);
                updateDayWheel(wYear, wMonth, wDay, show_date);
            }
        };
        // yearOffset − (currentYear − year) equals year − 1900, so an initial year of 1900 + 50
        // lands on index 50.
        wYear.setCurrentItem(yearOffset- (currentYear - year));
        wYear.addScrollingListener(wheelScrollListener);

        wMonth.setCurrentItem(month);
        wMonth.addScrollingListener(wheelScrollListener);

        wDay.setCurrentItem(day-1);
        wDay.addScrollingListener(wheelScrollListener);

        // Run once before showing so the title matches the initial date and an initial day past
        // the month's end is clamped.
        updateDayWheel(wYear, wMonth, wDay, show_date);

        ImageButton imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_year_top);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow button moves its wheel one item with animation; the same pattern
                // repeats for the month and day wheels.
                wYear.scrollToItem(wYear.getCurrentItem()-1, true);
            }
        });
        imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_year_bottom);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wYear.scrollToItem(wYear.getCurrentItem()+1, true);
            }
        });
        imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_month_top);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wMonth.scrollToItem(wMonth.getCurrentItem()-1, true);
            }
        });
        imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_month_bottom);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wMonth.scrollToItem(wMonth.getCurrentItem()+1, true);
            }
        });
        imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_day_top);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wDay.scrollToItem(wDay.getCurrentItem()-1, true);
            }
        });
        imgBtn = (ImageButton)contentView.findViewById(R.id.imgBtn_day_bottom);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wDay.scrollToItem(wDay.getCurrentItem()+1, true);
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        // Width is the screen width minus 40 dp, and the height wraps the content of the centred
        // dialog.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(getScreenSize(context).x-dpToPx(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void updateDayWheel (WheelView wYear, WheelView wMonth, WheelView wDay, TextView show_date) {
        // The resource format receives the year as an int and the month and day as zero-padded
        // strings.
        show_date.setText(String.format(dateFormat, currentYear-yearOffset+wYear.getCurrentItem(), String.format("%02d", wMonth.getCurrentItem()+1), String.format("%02d", wDay.getCurrentItem()+1)));

        Calendar calendar = Calendar.getInstance();
        // keep the day valid so that setting a shorter month does not roll over
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, currentYear-yearOffset+wYear.getCurrentItem());
        calendar.set(Calendar.MONTH, wMonth.getCurrentItem());
        // Example: with day 31 selected and the month moved to February of a non-leap year, count
        // is 28, so the item is clamped to 28 and the wheel scrolls to index 27.
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilding the adapter keeps the day range equal to the month length, so days beyond it
        // cannot be picked.
        wDay.setAdapter(new NumericWheelAdapter(1, count, "%02d"));
        int item = wDay.getCurrentItem() + 1;
        if (item > count) {
            item = count;
        }
        wDay.scrollToItem(item-1, true);
    }
}
