/*
 * Looks up the four views that ChehuiActivity binds by id and stores them in its fields. Clicks on
 * the back icon and on the submit text go to the activity's onClick through debouncing listeners,
 * which ignore rapid repeat taps. unbind clears the same four fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class ChehuiActivity$$ViewBinder<T extends ChehuiActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the inflated layout, and the quoted description
    // goes into that error message. The same view is then cast to the field's type.
    view = finder.findRequiredView(source, R.id.chehui_iv, "field 'chehuiBack' and method 'onClick'");
    target.chehuiBack = finder.castView(view, R.id.chehui_iv, "field 'chehuiBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chehui_web, "field 'webview'");
    target.webview = finder.castView(view, R.id.chehui_web, "field 'webview'");
    view = finder.findRequiredView(source, R.id.chehui_tv, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.chehui_tv, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.work_submit, "field 'txtSubmit' and method 'onClick'");
    target.txtSubmit = finder.castView(view, R.id.work_submit, "field 'txtSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulling the fields drops the binder's references to the views. Any later use of these fields
   * in the activity would hit null.
   */
  @Override public void unbind(T target) {
    target.chehuiBack = null;
    target.webview = null;
    target.tvTitle = null;
    target.txtSubmit = null;
  }
}
