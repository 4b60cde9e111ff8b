/*
 * Connects a KFgongdanshouyeActivity to its views: bind finds the back button and the
 * pull-to-refresh WebView by id, stores both on the target and sends back-button clicks to
 * onClick. unbind sets both fields back to null.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class KFgongdanshouyeActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.KFgongdanshouyeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing, findRequiredView fails with this description in its message.
    view = finder.findRequiredView(source, R.id.kf_gongdanshouye_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.kf_gongdanshouye_back, "field 'imgback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a field only, with no click listener.
    view = finder.findRequiredView(source, R.id.kf_gongdanshouye_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.kf_gongdanshouye_web, "field 'refreshWebView'");
  }

  @Override public void unbind(T target) {
    target.imgback = null;
    target.refreshWebView = null;
  }
}
