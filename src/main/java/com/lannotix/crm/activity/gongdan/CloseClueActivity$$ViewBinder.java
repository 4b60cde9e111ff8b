/*
 * Looks up the back icon and the pull-to-refresh web view of CloseClueActivity and stores them in
 * its fields. Only the back icon gets a debounced click listener, which calls the activity's
 * onClick. unbind clears both fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class CloseClueActivity$$ViewBinder<T extends CloseClueActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_clue_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.close_clue_back, "field 'imgback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The pull-to-refresh wrapper gets no click handler. Its inner WebView is read later by the
    // activity.
    view = finder.findRequiredView(source, R.id.close_clue_web, "field 'refreshWebView'");
    target.refreshWebView = finder.castView(view, R.id.close_clue_web, "field 'refreshWebView'");
  }

  @Override public void unbind(T target) {
    target.imgback = null;
    target.refreshWebView = null;
  }
}
