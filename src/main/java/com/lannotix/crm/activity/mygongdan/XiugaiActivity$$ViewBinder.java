/*
 * Binds the back image, title text and pull-to-refresh web view of XiugaiActivity from the given
 * source and sends back-image clicks to the target's onClick. Each lookup uses findRequiredView,
 * so binding fails if the layout lacks one of the three ids.
 */
package com.lannotix.crm.activity.mygongdan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class XiugaiActivity$$ViewBinder<T extends XiugaiActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xiugai_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.xiugai_back, "field 'imgback'");
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.xiugai_tv, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.xiugai_tv, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.xiugai_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.xiugai_web, "field 'refreshWebView'");
  }

  /**
   * Clears the same three fields that bind set.
   */
  @Override
  public void unbind(T target) {
    target.imgback = null;
    target.tvTitle = null;
    target.refreshWebView = null;
  }
}
