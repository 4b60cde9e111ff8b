/*
 * Binds the ten view fields of an AddFollowActivity (or subclass) by resource id, and clears them
 * again in unbind. Each view is found in the source and cast to its field's type. Four of the
 * views also get click listeners. Three of them pass the clicked view to target.onClick(View). The
 * time row calls the no-argument onClick(). Every listener is a DebouncingOnClickListener, which
 * ButterKnife uses to drop rapid repeat clicks.
 */
package com.lannotix.crm.activity.common;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

/**
 * The type parameter lets any subclass of AddFollowActivity reuse this binder for the same fields.
 */
public class AddFollowActivity$$ViewBinder<T extends AddFollowActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not found under source; the quoted text names the field
    // and method in that error message.
    view = finder.findRequiredView(source, R.id.img_dw, "field 'imgDw'");
    // castView casts the found view to the field's declared type, for example CustomGridView for
    // imgShow.
    target.imgDw = finder.castView(view, R.id.img_dw, "field 'imgDw'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The listener passes the clicked view through, so onClick(View) can tell the back icon, the
    // address row and the save button apart by id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txt_add_follow_address, "field 'txtAddFollowAddress'");
    target.txtAddFollowAddress = finder.castView(view, R.id.txt_add_follow_address, "field 'txtAddFollowAddress'");
    view = finder.findRequiredView(source, R.id.rl_add_follow_address, "field 'rlAddFollowAddress' and method 'onClick'");
    target.rlAddFollowAddress = finder.castView(view, R.id.rl_add_follow_address, "field 'rlAddFollowAddress'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.img_clock, "field 'imgClock'");
    target.imgClock = finder.castView(view, R.id.img_clock, "field 'imgClock'");
    view = finder.findRequiredView(source, R.id.txt_add_follow_time, "field 'txtAddFollowTime'");
    target.txtAddFollowTime = finder.castView(view, R.id.txt_add_follow_time, "field 'txtAddFollowTime'");
    view = finder.findRequiredView(source, R.id.et_add_follow, "field 'etAddFollow'");
    target.etAddFollow = finder.castView(view, R.id.et_add_follow, "field 'etAddFollow'");
    view = finder.findRequiredView(source, R.id.img_show, "field 'imgShow'");
    target.imgShow = finder.castView(view, R.id.img_show, "field 'imgShow'");
    view = finder.findRequiredView(source, R.id.btn_add_follow_save, "field 'btnAddFollowSave' and method 'onClick'");
    target.btnAddFollowSave = finder.castView(view, R.id.btn_add_follow_save, "field 'btnAddFollowSave'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_add_follow_time, "field 'rlAddFollowTime' and method 'onClick'");
    target.rlAddFollowTime = finder.castView(view, R.id.rl_add_follow_time, "field 'rlAddFollowTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The time row calls the overload without arguments, which opens the date-time dialog
          // instead of going through the id switch.
          target.onClick();
        }
      });
  }

  /**
   * Sets every field that bind assigned back to null so the activity holds no view references
   * after unbind; the click listeners on the views are not removed here.
   */
  @Override public void unbind(T target) {
    target.imgDw = null;
    target.imgBack = null;
    target.txtAddFollowAddress = null;
    target.rlAddFollowAddress = null;
    target.imgClock = null;
    target.txtAddFollowTime = null;
    target.etAddFollow = null;
    target.imgShow = null;
    target.btnAddFollowSave = null;
    target.rlAddFollowTime = null;
  }
}
