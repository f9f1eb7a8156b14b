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

/**
 * Gives every subclass the application reference, the orientation rule and the ha.c_2 lifecycle
 * hooks.
 */
public class BaseActivity extends AppCompatActivity {

  public MainApplication application;

  public static int getScreenHeight() {
    // Reads the system display metrics rather than this activity's window.
    return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public int dpToPx(int dp) {
    // For example, 16 dp at density 2.0 gives 32 px; any fraction is dropped by the int cast.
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

    // The cast assumes the manifest's application class is MainApplication.
    application = (MainApplication) getApplication();

    // Portrait is requested on every API level except O.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    ha.c_2.d(this);
    ha.c_2.b(this).h(true).k(0.5F).i(true).j(300);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    ha.c_2.e(this);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    ha.c_2.f(this);
  }

  @Override public void onResume() {
    super.onResume();
  }
}
