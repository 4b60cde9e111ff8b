/*
 * Connects the activity's five layout views to its fields by resource id when bind runs, and
 * clears those fields when unbind runs. Four of the views also get a click listener that forwards
 * to the activity's single onClick, which then switches on the view id. Each lookup is required,
 * so a layout that lacks any of these ids fails during bind and not later.
 */
package com.lannotix.crm.activity.mygongdan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class MygongdanxiangqingActivity$$ViewBinder<T extends com.lannotix.crm.activity.mygongdan.MygongdanxiangqingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found, cast to the field's type and assigned in turn. The description string is
   * only the text used if a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xiangqing_back, "field 'xiangqingback' and method 'onClick'");
    target.xiangqingback = finder.castView(view, R.id.xiangqing_back, "field 'xiangqingback'");
    // The debounced listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The WebView is only stored; its clients and bridge are set up in the activity itself.
    view = finder.findRequiredView(source, R.id.xiangqing_web, "field 'webView'");
    target.webView = finder.castView(view, R.id.xiangqing_web, "field 'webView'");
    view = finder.findRequiredView(source, R.id.xinxibase, "field 'xinxitv' and method 'onClick'");
    target.xinxitv = finder.castView(view, R.id.xinxibase, "field 'xinxitv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clueguiji, "field 'cluetv' and method 'onClick'");
    target.cluetv = finder.castView(view, R.id.clueguiji, "field 'cluetv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gongdan_call, "field 'call' and method 'onClick'");
    target.call = finder.castView(view, R.id.gongdan_call, "field 'call'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled, so the activity stops holding the views; the listeners stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.xiangqingback = null;
    target.webView = null;
    target.xinxitv = null;
    target.cluetv = null;
    target.call = null;
  }
}
