/*
 * Screen for choosing a sleep delay between 1 and 600 minutes in one-minute steps, starting at 15.
 * Each tap shows the delay split into hours and minutes. Submitting stores an absolute deadline on
 * the application, saves it and starts the application's one-second sleep check.
 */
package com.beldavan.radyo7;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;

public class SleepTimingActivity extends BaseActivity {

    //region Property
    private int minutes = 15;
    @BindView(R.id.minute_value)
    TextView minuteValue;

    @BindView(R.id.minute)
    TextView minuteText;

    @BindView(R.id.hour_value)
    TextView hourValue;

    @BindView(R.id.hour)
    TextView hourText;
    //endregion

    //region Override Methods
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion

    //region Protected Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.sleep_timing);
        ButterKnife.bind(this);

        // The start value of 15 is under an hour, so only the minute fields are shown.
        this.hourText.setVisibility(View.GONE);
        this.hourValue.setVisibility(View.GONE);
        this.minuteValue.setText("15");

        //Events
        RelativeLayout left = findViewById(R.id.timing_left);
        RelativeLayout right = findViewById(R.id.timing_right);
        // Each tap on the left or right area changes the delay by one minute.
        left.setOnClickListener(this::onDecreaseClick);
        right.setOnClickListener(this::onIncreaseClick);
        ImageView submit = findViewById(R.id.submit);
        submit.setOnClickListener(this::onSubmitClick);
    }
    //endregion

    //region Events
    private void onDecreaseClick(View view) {
        adjustMinutes(-1);
    }
    private void onIncreaseClick(View view){
        adjustMinutes(1);
    }
    private void onSubmitClick(View view) {
        startSleep();
    }
    //endregion

    //region Private Methods
    private void startSleep() {
        Calendar now = Calendar.getInstance();
        // The delay is turned into a wall-clock deadline: at 12:00 with 15 minutes it becomes
        // 12:15, stored in epoch milliseconds.
        now.add(Calendar.MINUTE, minutes);
        application.sleepTime = now.getTimeInMillis();
        // Saved before the timer starts, so the deadline survives an app restart.
        application.savePreferences();
        application.startSleepTimer();

        Toasty.success(this, minutes + " dakika sonra DemoFM uyku moduna geçecektir.", Toast.LENGTH_SHORT, true).show();
    }
    private void adjustMinutes(int delta) {
        // Clamped so the delay never drops below 1 or goes above 600 minutes (10 hours).
        minutes = minutes + delta;
        if(minutes < 1) minutes = 1;
        if(minutes > 600) minutes = 600;

        // For example, 75 minutes gives 1 hour and 15 minutes, and 120 gives 2 hours and 0
        // minutes.
        int hours = minutes / 60;
        int remainingMinutes = minutes % 60;

        // Every field is hidden first, then only the parts needed are shown again.
        this.hourText.setVisibility(View.GONE);
        this.hourValue.setVisibility(View.GONE);
        this.minuteValue.setVisibility(View.GONE);
        this.minuteText.setVisibility(View.GONE);

        if(hours != 0) {
            this.hourText.setVisibility(View.VISIBLE);
            this.hourValue.setVisibility(View.VISIBLE);
            this.hourValue.setText(String.valueOf(hours));

            // For whole hours, such as 120, the early return leaves the minute fields hidden.
            if(remainingMinutes <= 0) {
                return;
            }
        }

        this.minuteValue.setText(String.valueOf(remainingMinutes));
        this.minuteValue.setVisibility(View.VISIBLE);
        this.minuteText.setVisibility(View.VISIBLE);
    }
    //endregion
}
