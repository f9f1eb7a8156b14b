/*
 * Connects SleepTimingActivity's four TextView fields to their layout views after the base class
 * has done its own binding.
 */
package com.beldavan.radyo7;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

public class SleepTimingActivity_ViewBinding extends BaseActivity_ViewBinding {

    private SleepTimingActivity target;

    public SleepTimingActivity_ViewBinding(SleepTimingActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing or is not a
        // TextView.
        target.minuteValue = Utils.findRequiredViewAsType(source, R.id.minute_value, "field 'minuteValue'", TextView.class);
        target.minuteText = Utils.findRequiredViewAsType(source, R.id.minute, "field 'minuteText'", TextView.class);
        target.hourValue = Utils.findRequiredViewAsType(source, R.id.hour_value, "field 'hourValue'", TextView.class);
        target.hourText = Utils.findRequiredViewAsType(source, R.id.hour, "field 'hourText'", TextView.class);
    }
}
