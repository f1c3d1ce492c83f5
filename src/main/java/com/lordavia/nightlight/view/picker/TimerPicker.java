package com.lordavia.nightlight.view.picker;

import android.content.Context;

import com.lordavia.nightlight.activity.MainActivity;

import java.util.List;

/**
 * Picks "keep screen on" (row 0) or a number of minutes (row n is n minutes).
 */
public class TimerPicker extends BasePicker<String> {

    public TimerPicker(Context context) {
        super(context);
    }

    /**
     * Offers "keep screen on" and the first count minute options.
     */
    @SuppressWarnings("unchecked")
    public void setItemCount(int count) {
        List<String> options = MainActivity.getTimerOptions(context);
        // count + 1 rows because row 0 is "keep screen on"; count 3 gives rows 0 to 3. count above
        // options.size() - 1 makes subList throw IndexOutOfBoundsException. The list is a view of
        // the options list.
        items = options.subList(0, count + 1);
    }
}
