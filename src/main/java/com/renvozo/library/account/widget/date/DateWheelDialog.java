/*
 * Shows a date picker dialog with three numeric wheels for year, month and day, and reports the
 * chosen date through a callback. showDateDialog inflates the layout, gives each wheel a numeric
 * adapter, selects the starting date and wires the arrow, submit and cancel buttons. Whenever a
 * wheel stops scrolling, updateDate rewrites the title text and rebuilds the day wheel so its
 * range fits the chosen month. The year range is kept in two static fields that showDateDialog
 * sets on every call, and that updateDate and the submit handler read later.
 */
package com.renvozo.library.account.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.widget.date.wheel.AccountSdkWheelView;
import com.renvozo.library.account.widget.date.wheel.OnWheelScrollListener;
import com.renvozo.library.account.widget.date.wheel.WheelNumericAdapter;
import com.renvozo.library.util.display.DensityUtils;

import java.util.Calendar;

public class DateWheelDialog {
    /**
     * Number of years before currentYear that the year wheel shows; showDateDialog replaces this
     * starting value with currentYear - 1900.
     */
    private static int yearSpan = 100;
    /**
     * Latest selectable year; year wheel item i stands for currentYear - yearSpan + i.
     */
    private static int currentYear = 0;

    /**
     * 返回 yyyy-mm
     */
    public static String formatDate(int year, int month, String splitString) {

        // Pads a year or month below 10 with one leading zero, e.g. (2024, 3, "-") gives "2024-03"
        // and (5, 11, "/") gives "05/11".
        String y = "";
        String m = "";
        y += year;
        m += month;
        if (year < 10) {
            y = "0" + year;
        }
        if (month < 10) {
            m = "0" + month;
        }
        return y + splitString + m;
    }

    public static void showDateDialog(Context context, int defaultYear, int defaultMonth, int defaultDay,
                                      final OnDateSelectedListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, AccountResources.Style.accountsdk_dialog);
        View dateSelectView = inflater.inflate(AccountResources.Layout.accountsdk_dialog_select_date, null);
        final TextView dateText = (TextView) dateSelectView.findViewById(AccountResources.Id.tV_Select_Date_Title);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Makes the year wheel run from 1900 to the current year; with currentYear 2024, yearSpan
        // is 124 and the wheel has 125 items.
        yearSpan = currentYear - 1900;
        final AccountSdkWheelView yearWheel = (AccountSdkWheelView) dateSelectView.findViewById(AccountResources.Id.year);
        WheelNumericAdapter yearAdapter = new WheelNumericAdapter(currentYear - yearSpan, currentYear);
        yearWheel.setAdapter(yearAdapter);

        final AccountSdkWheelView monthWheel = (AccountSdkWheelView) dateSelectView.findViewById(AccountResources.Id.month);
        WheelNumericAdapter monthAdapter = new WheelNumericAdapter(1, 12, "%02d");
        monthWheel.setAdapter(monthAdapter);
        // Month and day wheels wrap around, so stepping past the last item returns to the first;
        // the year wheel does not wrap.
        monthWheel.setCyclic(true);
        final AccountSdkWheelView dayWheel = (AccountSdkWheelView) dateSelectView.findViewById(AccountResources.Id.day);
        // This 1..31 adapter lasts only until the updateDate call below replaces it with one sized
        // to the selected month.
        WheelNumericAdapter dayAdapter = new WheelNumericAdapter(1, 31, "%02d");
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setCyclic(true);

        // One listener serves all three wheels, so any wheel coming to rest refreshes the title
        // and the day range.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AccountSdkWheelView wheel) {

            }

            @Override
            public void onScrollingFinished(AccountSdkWheelView wheel) {
                updateDate(yearWheel, monthWheel, dayWheel, dateText);
            }
        };
        // set current time

        yearWheel.setCurrentItem(yearSpan - (currentYear - defaultYear));
        // The year index set above comes from the default year: for 1990 with currentYear 2024,
        // 124 - 34 = 90, and 1900 + 90 = 1990.
        yearWheel.addScrollingListener(scrollListener);
        monthWheel.setCurrentItem(defaultMonth);
        monthWheel.addScrollingListener(scrollListener);
        // Day items are zero-based, so day 15 becomes item 14.
        dayWheel.setCurrentItem(defaultDay - 1);
        dayWheel.addScrollingListener(scrollListener);
        // Runs once before the dialog is shown, so the title shows the starting date and the day
        // wheel already has the right length.
        updateDate(yearWheel, monthWheel, dayWheel, dateText);

        ImageButton yearTopBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_year_top);
        yearTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow moves back one item with animation, and the down arrow below moves
                // forward one; the month and day buttons work the same way.
                yearWheel.scrollToItem(yearWheel.getCurrentItem() - 1, true);
            }
        });
        ImageButton yearBottomBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_year_bottom);
        yearBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearWheel.scrollToItem(yearWheel.getCurrentItem() + 1, true);
            }
        });

        ImageButton monthTopBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_month_top);
        monthTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthWheel.scrollToItem(monthWheel.getCurrentItem() - 1, true);
            }
        });
        ImageButton monthBottomBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_month_bottom);
        monthBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthWheel.scrollToItem(monthWheel.getCurrentItem() + 1, true);
            }
        });

        ImageButton dayTopBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_day_top);
        dayTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayWheel.scrollToItem(dayWheel.getCurrentItem() - 1, true);
            }
        });
        ImageButton dayBottomBtn = (ImageButton) dateSelectView.findViewById(AccountResources.Id.imgBtn_day_bottom);
        dayBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayWheel.scrollToItem(dayWheel.getCurrentItem() + 1, true);
            }
        });

        dialog.getWindow().setGravity(Gravity.CENTER);
        final Button btSubmit = (Button) dateSelectView.findViewById(AccountResources.Id.btn_Select_Date_Submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns wheel indices back into values: the year is computed from the index as
                // above, and month and day go from zero-based items to numbers starting at 1.
                listener.onDateSelected(currentYear - yearSpan + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
                dialog.dismiss();
            }
        });

        final Button btCancel = (Button) dateSelectView.findViewById(AccountResources.Id.btn_Select_Date_Cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener, just as touching outside
                // does.
                dialog.dismiss();
            }
        });

        // The dialog is 0.829 times the screen width, and its height follows the content.
        dialog.setContentView(dateSelectView, new ViewGroup.LayoutParams((int) (DensityUtils.getScreenWidth(context) * 0.829f), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void updateDate(AccountSdkWheelView year, AccountSdkWheelView month, AccountSdkWheelView day, TextView dateText) {
        // The title reads year-MM-DD, with month and day zero-padded to two digits.
        dateText.setText((currentYear - yearSpan + year.getCurrentItem()) + "-" + String.format("%02d", month.getCurrentItem() + 1) + "-" + String.format("%02d", day.getCurrentItem() + 1));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, currentYear - yearSpan + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // The day-of-month is set to 1 before the year and month, so the month cannot roll over
        // and getActualMaximum reflects the length of the chosen month. It returns 28 or 29 for
        // February depending on the year.
        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        // A new adapter is built on each call, so the wheel holds exactly maxDays items.
        WheelNumericAdapter dayAdapter = new WheelNumericAdapter(1, maxDays, null);
        day.setAdapter(dayAdapter);
        int currentDay = day.getCurrentItem() + 1;
        // Keeps the selected day inside the new month: if day 31 is chosen and April is then
        // selected, item 30 becomes item 29, which shows as day 30.
        day.scrollToItem(Math.min(maxDays, currentDay) - 1, true);
    }

    /**
     * Receives the year, a month from 1 to 12 and a day starting at 1, as computed in the submit
     * handler.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
