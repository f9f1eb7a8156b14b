/*
 * Binds ContactActivity's phone, whatsapp and email views to their tap methods after the
 * superclass binds back and logo, so the contact layout needs all five ids.
 */
package com.beldavan.radyo7;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ContactActivity target;

  private View phoneView;

  private View whatsAppView;

  private View emailView;

  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Only listeners are set here; no views are assigned to the activity's fields.
    view = Utils.findRequiredView(source, R.id.phone, "method 'phoneTapped'");
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.phoneTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.whatsapp, "method 'whatsAppTapped'");
    whatsAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.whatsAppTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "method 'emailTapped'");
    emailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emailTapped();
      }
    });
  }
}
