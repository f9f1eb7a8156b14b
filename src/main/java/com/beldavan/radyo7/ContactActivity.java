/*
 * Contact screen that opens outside apps. It offers a phone call gated on the CALL_PHONE
 * permission, a WhatsApp chat through BaseActivity, an email compose screen, and web pages for
 * five social profiles. The call, WhatsApp and email taps are wired by
 * ContactActivity_ViewBinding; the social buttons get method-reference listeners in onCreate.
 */
package com.beldavan.radyo7;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class ContactActivity extends BaseActivity {

  @OnClick void phoneTapped() {

    Intent callIntent = new Intent(Intent.ACTION_CALL);
    callIntent.setData(Uri.parse("tel:+90 (200) 000 00 02"));

    // ACTION_CALL needs CALL_PHONE. The request alone doesn't place the call, so only a later tap
    // with the permission granted reaches startActivity.
    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
      startActivity(callIntent);
    } else {
      // Below API 23 there is no runtime request, so a denied check does nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
      }
    }
  }

  @OnClick void whatsAppTapped() { openWhatsApp(); }

  @OnClick void emailTapped() {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:info@ornekfm.example"));
    intent.putExtra(Intent.EXTRA_EMAIL, "info@ornekfm.example");
    // Starting only when some app can handle mailto avoids ActivityNotFoundException.
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * The View parameter exists only to fit View.OnClickListener.
   */
  private void onFacebookClick(View ignore) {
    openUrl("https://www.facebook.com/ornekfm/");
  }

  private void onTwitterClick(View ignore) {
    openUrl("https://twitter.com/ornekfm");
  }

  private void onInstagramClick(View ignore) {
    openUrl("https://www.instagram.com/ornekfm/");
  }

  private void onYoutubeClick(View ignore) {
    openUrl("https://www.youtube.com/user/ornekfm");
  }

  private void onTiktokClick(View ignore) {
    openUrl("https://www.tiktok.com/@ornekfm");
  }

  private void openUrl(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contact);
    // ButterKnife.bind attaches the call, WhatsApp, email, back and logo handlers.
    ButterKnife.bind(this);

    ImageButton facebook_button = findViewById(R.id.facebook);
    ImageButton twitter_button = findViewById(R.id.twitter);
    ImageButton instagram_button = findViewById(R.id.instagram);
    ImageButton youtube_button = findViewById(R.id.youtube);
    ImageButton tiktok_button = findViewById(R.id.tiktok);

    facebook_button.setOnClickListener(this::onFacebookClick);
    twitter_button.setOnClickListener(this::onTwitterClick);
    instagram_button.setOnClickListener(this::onInstagramClick);
    youtube_button.setOnClickListener(this::onYoutubeClick);
    tiktok_button.setOnClickListener(this::onTiktokClick);
  }
}
