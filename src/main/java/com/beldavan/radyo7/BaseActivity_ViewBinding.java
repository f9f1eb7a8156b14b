/*
 * Connects the back and logo views of a BaseActivity layout to backTapped and logoTapped. It keeps
 * both views so unbind can detach their listeners and drop every reference.
 */
package com.beldavan.radyo7;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View backView;

  private View logoView;

  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, so every screen bound through this
    // class or its subclasses needs back and logo views.
    view = Utils.findRequiredView(source, R.id.back, "method 'backTapped'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "method 'logoTapped'");
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoTapped();
      }
    });
  }

  @Override
  public void unbind() {
    target = null;
    backView.setOnClickListener(null);
    backView = null;
    logoView.setOnClickListener(null);
    logoView = null;
  }
}
