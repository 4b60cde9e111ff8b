/*
 * Connects ClueManageActivity's annotated fields to views in its inflated layout and sends the
 * four buttons' clicks to the activity's onClick. bind finds each required view by id, casts it to
 * the field's type and stores it on the target. The back, two tab and add views also get a
 * DebouncingOnClickListener that passes the clicked view on. unbind sets the same five fields back
 * to null.
 */
package com.lannotix.crm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class ClueManageActivity$$ViewBinder<T extends ClueManageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is not in the layout, and the message names the field. A
   * layout that lacks one of these ids therefore fails here, at bind time, instead of leaving a
   * null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clue_refreshweb, "field 'clueRefreshweb'");
    target.clueRefreshweb = finder.castView(view, R.id.clue_refreshweb, "field 'clueRefreshweb'");
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_my, "field 'clueMy' and method 'onClick'");
    target.clueMy = finder.castView(view, R.id.clue_my, "field 'clueMy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_xiaji, "field 'clueXiaji' and method 'onClick'");
    target.clueXiaji = finder.castView(view, R.id.clue_xiaji, "field 'clueXiaji'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_add, "field 'clueAdd' and method 'onClick'");
    target.clueAdd = finder.castView(view, R.id.clue_add, "field 'clueAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.clueRefreshweb = null;
    target.imgBack = null;
    target.clueMy = null;
    target.clueXiaji = null;
    target.clueAdd = null;
  }
}
