/*
 * Shows the splash layout for one second, then opens HomeActivity and closes itself. The empty
 * onBackPressed means Back does nothing while the splash is showing.
 */
package com.beldavan.radyo7;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    //region Override Methods
    @Override
    public void onBackPressed() {

    }
    //endregion

    //region Protected Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        runOnUiThread(this::scheduleHomeOpen);
    }
    //endregion

    //region Private Methods
    private void scheduleHomeOpen() {
        // The Handler is created on the UI thread, so openHome also runs there after 1000 ms.
        new Handler().postDelayed(this::openHome, 1000);
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the splash from the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }
    //endregion
}
