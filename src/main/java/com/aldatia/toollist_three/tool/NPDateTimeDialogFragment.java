/*
 * Shows a two-step picker in one fragment: a date picker first, then a time picker that replaces
 * it when the button is pressed. One button and one title view are reused for both steps, with
 * their texts swapped between the bundle keys. The second press packs the date and time into a
 * Bundle, hands it to the listener and closes the fragment.
 */
package com.aldatia.toollist_three.tool;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Picks a date, then a time. Bundle keys: selectDateTitle, selectTimeTitle (the two titles),
 * selectDateBtn1 (the button that leaves the date), selectDateBtn2 (the button that confirms the
 * time). On confirm the listener gets 1 and ints year, month (1-12), day, hour, minute.
 */
public class NPDateTimeDialogFragment extends DialogFragment {
    /**
     * Starts empty, so without setDialogBundle every title and button text is null.
     */
    private Bundle dialogBundle = new Bundle();
    private OnDateTimeListener onDateTimeListener;

    public static NPDateTimeDialogFragment newInstance() {
        return new NPDateTimeDialogFragment();
    }

    /**
     * Returns this so it can be chained after newInstance(). It must run before onCreateView reads
     * the texts.
     */
    public NPDateTimeDialogFragment setDialogBundle(Bundle bundle) {
        this.dialogBundle = bundle;
        return this;
    }

    public void setDateTimePickerListener(OnDateTimeListener listener) {
        this.onDateTimeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView titleView = new TextView(getActivity());
        titleView.setText(dialogBundle.getString("selectDateTitle"));
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        // The 24-hour view means the reported hour is 0-23.
        timePicker.setIs24HourView(true);
        final Button button = new Button(getActivity());
        button.setText(dialogBundle.getString("selectDateBtn1"));
        layout.addView(titleView);
        layout.addView(datePicker);
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the date picker is still attached is the only record of which step is
                // showing. A first press finds it attached; a second press finds it removed.
                if (datePicker.getParent() != null) {
                    // first step done: the time picker takes the date picker's place
                    layout.removeView(datePicker);
                    // Index 1 puts the time picker between the title (index 0) and the button,
                    // where the date picker was.
                    layout.addView(timePicker, 1);
                    titleView.setText(dialogBundle.getString("selectTimeTitle"));
                    button.setText(dialogBundle.getString("selectDateBtn2"));
                    return;
                }
                Bundle data = new Bundle();
                data.putInt("year", datePicker.getYear());
                // DatePicker months count from 0, so December (11) is sent as 12.
                data.putInt("month", datePicker.getMonth() + 1);
                data.putInt("day", datePicker.getDayOfMonth());
                // getCurrentHour and getCurrentMinute return Integer, which is unboxed into
                // putInt.
                data.putInt("hour", timePicker.getCurrentHour());
                data.putInt("minute", timePicker.getCurrentMinute());
                // With no listener set, the chosen values are dropped but the dialog still closes.
                if (onDateTimeListener != null) {
                    onDateTimeListener.onEvent(1, data);
                }
                dismiss();
            }
        });
        return layout;
    }

    public interface OnDateTimeListener {
        void onEvent(int actionResult, Bundle data);
    }
}
