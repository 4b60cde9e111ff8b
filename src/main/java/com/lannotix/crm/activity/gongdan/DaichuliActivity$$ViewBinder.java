/*
 * Connects DaichuliActivity's views to its fields. bind looks up the back image and the
 * pull-to-refresh web view by id, and it routes debounced clicks on the back image to the
 * activity's onClick. unbind sets both fields back to null.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class DaichuliActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.DaichuliActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so bind must
    // run after the activity's setContentView.
    view = finder.findRequiredView(source, R.id.daichuli_back, "field 'waitBackIv' and method 'onClick'");
    target.waitBackIv = finder.castView(view, R.id.daichuli_back, "field 'waitBackIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.daichuli_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.daichuli_web, "field 'refreshWebView'");
  }

  @Override public void unbind(T target) {
    target.waitBackIv = null;
    target.refreshWebView = null;
  }
}
