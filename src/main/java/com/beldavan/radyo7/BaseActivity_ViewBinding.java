package com.beldavan.radyo7;

import android.view.View;

import butterknife.Unbinder;

import k1.b_2;
import k1.c_2;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View backView;

  private View logoView;

  /**
   * Wires the back and logo views to the target; both handlers end in onBackPressed.
   */
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    view = c_2.b(source, R.id.back, "method 'backTapped'");
    backView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.backTapped();
      }
    });
    view = c_2.b(source, R.id.logo, "method 'logoTapped'");
    logoView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.logoTapped();
      }
    });
  }
}
