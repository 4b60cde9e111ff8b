/*
 * Wires FinishWorkOrderActivity's back image, no-work submit text and finish-page WebView to their
 * layout ids. Taps on the first two go to the activity's single onClick, which switches on the
 * view id. Every lookup is required and fails if the id is absent, so bind must run after the
 * layout is set. unbind clears all three fields so the activity no longer holds the views.
 */
package com.lannotix.crm.activity.mygongdan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class FinishWorkOrderActivity$$ViewBinder<T extends FinishWorkOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // DebouncingOnClickListener drops rapid repeated taps, so a double tap on back or submit
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_no_work_submit, "field 'txtNoWorkSubmit' and method 'onClick'");
    target.txtNoWorkSubmit = finder.castView(view, R.id.txt_no_work_submit, "field 'txtNoWorkSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.web_finish, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_finish, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.imgBack = null;
    target.txtNoWorkSubmit = null;
    target.webView = null;
  }
}
