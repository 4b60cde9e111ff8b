/*
 * Binds AddClueActivity's views with ButterKnife. bind finds the save button, back button and
 * title view in the source and stores them in the target's fields. It routes both buttons' clicks
 * to target.onClick, and unbind clears the three fields. findRequiredView throws with the given
 * description if an id is absent from the layout.
 */
package com.lannotix.crm.activity.xiansuo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class AddClueActivity$$ViewBinder<T extends AddClueActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_kehu_save, "field 'addKehuSave' and method 'onClick'");
    target.addKehuSave = finder.castView(view, R.id.add_kehu_save, "field 'addKehuSave'");
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.kehu_title, "field 'kehuTitle'");
    target.kehuTitle = finder.castView(view, R.id.kehu_title, "field 'kehuTitle'");
  }

  /**
   * Nulls the fields so the activity drops its view references. The click listeners set in bind
   * remain on the views.
   */
  @Override public void unbind(T target) {
    target.addKehuSave = null;
    target.imgBack = null;
    target.kehuTitle = null;
  }
}
