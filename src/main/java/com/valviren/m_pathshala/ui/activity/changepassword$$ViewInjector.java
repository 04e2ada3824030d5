/*
 * Binds the two password fields of changepassword to their views: inject looks each one up by id,
 * failing with the quoted field name if it is absent, and casts it into the target's field; reset
 * sets both fields back to null.
 */
package com.valviren.m_pathshala.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.valviren.m_pathshala.R;

public class changepassword$$ViewInjector<T extends changepassword> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newpassword, "field '_newpassword'");
    target._newpassword = finder.castView(view, R.id.newpassword, "field '_newpassword'");
    view = finder.findRequiredView(source, R.id.confirmnewpassword, "field '_confirmpassword'");
    target._confirmpassword = finder.castView(view, R.id.confirmnewpassword, "field '_confirmpassword'");
  }

  @Override public void reset(T target) {
    target._newpassword = null;
    target._confirmpassword = null;
  }
}
