/*
 * Connects the edit activity's views to its fields once the layout is inflated. bind looks up each
 * required view by id and casts it into the matching field, and routes clicks on the back icon and
 * submit view through a debouncing listener to the activity's onClick. unbind clears the same
 * three fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class EditGongDan$$ViewBinder<T extends EditGongDan> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.paidan_ing_iv, "field 'paidanIngIv' and method 'onClick'");
    target.paidanIngIv = finder.castView(view, R.id.paidan_ing_iv, "field 'paidanIngIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_web, "field 'webview'");
    target.webview = finder.castView(view, R.id.edit_web, "field 'webview'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.paidanIngIv = null;
    target.webview = null;
    target.submit = null;
  }
}
