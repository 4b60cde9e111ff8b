/*
 * Connects KehuDetailActivity's annotated fields to the views in its layout. bind looks up each
 * view by id in the source, casts it into the matching field, and gives the back, add and save
 * views a debouncing listener that forwards taps to the target's single onClick, which switches on
 * the view id. unbind clears the same five fields so the views are not kept after teardown.
 */
package com.lannotix.crm.activity.kuhu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class KehuDetailActivity$$ViewBinder<T extends KehuDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description when the id is missing from the inflated
    // tree, so every id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_kehu, "field 'addKehu' and method 'onClick'");
    target.addKehu = finder.castView(view, R.id.add_kehu, "field 'addKehu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The web view and title get no listener here; the activity wires the refresh listener itself
    // in addRefresh.
    view = finder.findRequiredView(source, R.id.web_kehu_detail, "field 'pullToRefreshWebView'");
    target.pullToRefreshWebView = finder.castView(view, R.id.web_kehu_detail, "field 'pullToRefreshWebView'");
    view = finder.findRequiredView(source, R.id.txt_kehu_title, "field 'txtKehuTitle'");
    target.txtKehuTitle = finder.castView(view, R.id.txt_kehu_title, "field 'txtKehuTitle'");
    view = finder.findRequiredView(source, R.id.add_kehu_save, "field 'save' and method 'onClick'");
    target.save = finder.castView(view, R.id.add_kehu_save, "field 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.imgBack = null;
    target.addKehu = null;
    target.pullToRefreshWebView = null;
    target.txtKehuTitle = null;
    target.save = null;
  }
}
