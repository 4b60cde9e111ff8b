/*
 * Connects a GuanbiActivity to its views: bind finds four views by id in the given source, casts
 * each one to its field type and stores it on the target. Clicks on the back button and on both
 * tabs go to the target's onClick. unbind sets the same four fields back to null, so after it runs
 * they read null until bind runs again.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class GuanbiActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.GuanbiActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that quotes this description when the id is missing
    // from the layout, so all four ids must exist in the layout the activity sets before binding.
    view = finder.findRequiredView(source, R.id.close_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.close_back, "field 'imgback'");
    // The debouncing listener drops a click that arrives before it has re-enabled itself after the
    // previous one, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.closeclue, "field 'successTab' and method 'onClick'");
    target.successTab = finder.castView(view, R.id.closeclue, "field 'successTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.closegongdan, "field 'failureTab' and method 'onClick'");
    target.failureTab = finder.castView(view, R.id.closegongdan, "field 'failureTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The web view is bound only as a field; its pull-to-refresh listener is attached by the
    // activity.
    view = finder.findRequiredView(source, R.id.close_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.close_web, "field 'refreshWebView'");
  }

  @Override public void unbind(T target) {
    target.imgback = null;
    target.successTab = null;
    target.failureTab = null;
    target.refreshWebView = null;
  }
}
