/*
 * Binds GendanzhongActivity's back image and pull-to-refresh WebView container to their layout
 * ids, and sends debounced taps on the back image to the activity's onClick. Both lookups are
 * required, so bind must follow setContentView; unbind nulls both fields.
 */
package com.lannotix.crm.activity.mygongdan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class GendanzhongActivity$$ViewBinder<T extends GendanzhongActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.genjinzhong_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.genjinzhong_back, "field 'imgback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The activity takes the inner WebView from this container with getRefreshableView.
    view = finder.findRequiredView(source, R.id.genjin_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.genjin_web, "field 'refreshWebView'");
  }

  @Override
  public void unbind(T target) {
    target.imgback = null;
    target.refreshWebView = null;
  }
}
