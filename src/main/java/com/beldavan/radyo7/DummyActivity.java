/*
 * Opens, asks for its window to show over the lock screen, and finishes at once without setting
 * any layout.
 */
package com.beldavan.radyo7;

import android.os.Bundle;
import android.view.WindowManager;

public class DummyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        finish();
    }
}
