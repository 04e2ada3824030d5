/*
 * Binds SignupActivity's single name field by id, throwing with the field's name if the layout
 * lacks it, and nulls the field again on reset.
 */
package com.valviren.m_pathshala.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.valviren.m_pathshala.R;

public class SignupActivity$$ViewInjector<T extends SignupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_name, "field '_nameText'");
    target._nameText = finder.castView(view, R.id.input_name, "field '_nameText'");
  }

  @Override public void reset(T target) {
    target._nameText = null;
  }
}
