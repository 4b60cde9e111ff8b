/*
 * Binds PaidanNowActivity's four views for Butter Knife. bind looks up each required view by id in
 * source and casts it into the matching activity field. Clicks on the back image and on the submit
 * text both go to target.onClick. unbind clears the same four fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class PaidanNowActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.PaidanNowActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, citing the description string, when the id is absent, so the layout
    // must contain all four ids.
    view = finder.findRequiredView(source, R.id.paidan_now_back, "field 'paidanback' and method 'onClick'");
    target.paidanback = finder.castView(view, R.id.paidan_now_back, "field 'paidanback'");
    // DebouncingOnClickListener suppresses rapid repeat taps, so one burst of clicks reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.paidan_now_tv, "field 'paidanTitle'");
    target.paidanTitle = finder.castView(view, R.id.paidan_now_tv, "field 'paidanTitle'");
    view = finder.findRequiredView(source, R.id.paidan_now_web, "field 'webview'");
    target.webview = finder.castView(view, R.id.paidan_now_web, "field 'webview'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Each field bound in bind is nulled here, so the activity holds no view references after
    // unbinding.
    target.paidanback = null;
    target.paidanTitle = null;
    target.webview = null;
    target.submit = null;
  }
}
