/*
 * Binds ClueDetailActivity's views for ButterKnife. bind finds each required view by id in the
 * source and casts it into the matching field of the target. For img_back, clue_info, clue_active
 * and clue_call it also attaches a click listener that forwards to target.onClick, while the web
 * view only gets its field. unbind nulls the same five fields that bind filled.
 */
package com.lannotix.crm.activity.xiansuo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class ClueDetailActivity$$ViewBinder<T extends ClueDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the layout; the
    // one view it returns then receives both the field and the listener.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // DebouncingOnClickListener drops a repeat click that arrives before the pending one is
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_info, "field 'clueInfo' and method 'onClick'");
    target.clueInfo = finder.castView(view, R.id.clue_info, "field 'clueInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_active, "field 'clueActive' and method 'onClick'");
    target.clueActive = finder.castView(view, R.id.clue_active, "field 'clueActive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_call, "field 'clueCall' and method 'onClick'");
    target.clueCall = finder.castView(view, R.id.clue_call, "field 'clueCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.web_clue_detail, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_clue_detail, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.imgBack = null;
    target.clueInfo = null;
    target.clueActive = null;
    target.clueCall = null;
    target.webView = null;
  }
}
