/*
 * Connects NoWorkOrderActivity's view fields to its inflated layout through ButterKnife's Finder.
 * bind looks up each view by id, casts it into the matching field, and routes clicks on the back
 * and submit views to target.onClick; unbind clears the same five fields. bind needs the layout
 * already in source, since every lookup is required.
 */
package com.lannotix.crm.activity.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;
import com.lannotix.crm.view.CustomGridView;

public class NoWorkOrderActivity$$ViewBinder<T extends NoWorkOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method in the error ButterKnife raises if this id
    // is absent from the layout.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled,
    // so a quick double tap on submit reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_no_work_title, "field 'txtNoWorkTitle'");
    target.txtNoWorkTitle = finder.castView(view, R.id.txt_no_work_title, "field 'txtNoWorkTitle'");
    view = finder.findRequiredView(source, R.id.txt_no_work_submit, "field 'txtNoWorkSubmit' and method 'onClick'");
    target.txtNoWorkSubmit = finder.castView(view, R.id.txt_no_work_submit, "field 'txtNoWorkSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_no_work, "field 'etNoWork'");
    target.etNoWork = finder.castView(view, R.id.et_no_work, "field 'etNoWork'");
    view = finder.findRequiredView(source, R.id.img_show, "field 'imgShow'");
    target.imgShow = finder.castView(view, R.id.img_show, "field 'imgShow'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners set in bind stay on the views.
    target.imgBack = null;
    target.txtNoWorkTitle = null;
    target.txtNoWorkSubmit = null;
    target.etNoWork = null;
    target.imgShow = null;
  }
}
