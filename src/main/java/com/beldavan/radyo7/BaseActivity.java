/*
 * Base for the app's screens. onCreate caches the MainApplication instance that subclasses read
 * and write as shared state, and locks portrait orientation except on API 26. It also forwards
 * onCreate, onPostCreate and onDestroy to SwipeBackHelper in lifecycle order. The back and logo
 * taps both go back, and BaseActivity_ViewBinding attaches them to views.
 */
package com.beldavan.radyo7;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * Gives every subclass the application reference, the orientation rule and the SwipeBackHelper lifecycle
 * hooks.
 */
public class BaseActivity extends AppCompatActivity {

  /**
   * Assigned in onCreate, so subclasses may use it only after calling super.onCreate; the cast
   * there holds only when the app's Application class is MainApplication.
   */
  public MainApplication application;

  public static int getScreenHeight() {
    // Uses system resources, so it needs no activity and can be static.
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public int dpToPx(int dp) {
    // Scales by display density and truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  public void openWhatsApp() {
    String url = "https://api.whatsapp.com/send?phone=+90 (500) 000 00 01";
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    startActivity(i);
  }

  @OnClick void backTapped() {  onBackPressed(); }

  @OnClick void logoTapped() { onBackPressed(); }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    application = (MainApplication) getApplication();

    // Only API 26 itself is skipped; 27 and later are locked to portrait too.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    SwipeBackHelper.onCreate(this);
    SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(true).setSwipeSensitivity(0.5F).setSwipeRelateEnable(true).setSwipeRelateOffset(300);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    SwipeBackHelper.onDestroy(this);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    SwipeBackHelper.onPostCreate(this);
  }

  @Override public void onResume() {
    super.onResume();
  }
}
