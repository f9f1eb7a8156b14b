/*
 * Extends the base binding for ChannelActivity. The superclass constructor binds back and logo
 * first. This one then assigns playButton, soundButton, spinner and backRadyo7, and attaches click
 * handlers for play, sound, back-to-first, share, previous and next.
 */
package com.beldavan.radyo7;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChannelActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChannelActivity target;

  private View backRadyo7View;

  private View playView;

  private View soundView;

  private View shareView;

  private View previousView;

  private View nextView;

  public ChannelActivity_ViewBinding(final ChannelActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The view is looked up once and used both as the typed field and as the click source;
    // castView throws if it isn't the expected widget type.
    view = Utils.findRequiredView(source, R.id.play, "field 'playButton' and method 'playTapped'");
    target.playButton = Utils.castView(view, R.id.play, "field 'playButton'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound, "field 'soundButton' and method 'soundTapped'");
    target.soundButton = Utils.castView(view, R.id.sound, "field 'soundButton'", TextView.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.soundTapped();
      }
    });
    // The spinner is a field only, with no click handler.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_radyo7, "field 'backRadyo7' and method 'backToRadyo7'");
    target.backRadyo7 = Utils.castView(view, R.id.back_radyo7, "field 'backRadyo7'", Button.class);
    backRadyo7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backToRadyo7();
      }
    });
    // Share, previous and next are click-only; their views aren't stored on the activity.
    view = Utils.findRequiredView(source, R.id.share, "method 'shareTapped'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous, "method 'previousTapped'");
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'nextTapped'");
    nextView = view;
    // These debouncing listeners work alongside the activity's 500 ms allowClick check, not in
    // place of it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextTapped();
      }
    });
  }
}
