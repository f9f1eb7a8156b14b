package com.beldavan.radyo7;

import android.view.View;

import k1.b_2;
import k1.c_2;

public class ContactActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ContactActivity target;

  private View phoneView;

  private View whatsAppView;

  private View emailView;

  /**
   * Calls the base binding first so back and logo are wired. Then it binds the phone, WhatsApp and
   * email click handlers and keeps a reference to each view.
   */
  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = c_2.b(source, R.id.phone, "method 'phoneTapped'");
    phoneView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.phoneTapped();
      }
    });
    view = c_2.b(source, R.id.whatsapp, "method 'whatsAppTapped'");
    whatsAppView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.whatsAppTapped();
      }
    });
    view = c_2.b(source, R.id.email, "method 'emailTapped'");
    emailView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.emailTapped();
      }
    });
  }
}
