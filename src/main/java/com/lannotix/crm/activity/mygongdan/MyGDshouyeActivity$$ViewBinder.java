/*
 * Looks up the back image and the pull-to-refresh web view of MyGDshouyeActivity and stores them
 * in its fields. Clicks on the back image are forwarded to the activity's onClick. unbind clears
 * both fields so the activity no longer references the views.
 */
package com.lannotix.crm.activity.mygongdan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class MyGDshouyeActivity$$ViewBinder<T extends MyGDshouyeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wgd_shouye_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.wgd_shouye_back, "field 'imgback'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so rapid taps call onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.wgd_shouye_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.wgd_shouye_web, "field 'refreshWebView'");
  }

  @Override public void unbind(T target) {
    target.imgback = null;
    target.refreshWebView = null;
  }
}
