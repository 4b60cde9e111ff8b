/*
 * Binds the five views of the detail screen into the activity's fields and sends clicks on four of
 * them to the activity's single onClick method. bind looks each view up by id with
 * findRequiredView, casts it into its field, and for each clickable view attaches a
 * DebouncingOnClickListener that forwards to target.onClick. unbind sets all five fields back to
 * null so the activity stops holding the views.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class KefuXiangqingActivity$$ViewBinder<T extends KefuXiangqingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The WebView gets no listener; it is only stored for the activity to configure.
    view = finder.findRequiredView(source, R.id.kefu_xiangqing_web, "field 'webview'");
    target.webview = finder.castView(view, R.id.kefu_xiangqing_web, "field 'webview'");
    view = finder.findRequiredView(source, R.id.yanshou_back, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.yanshou_back, "field 'imgback'");
    // The debouncing listener collapses rapid repeated taps into one call, so one tap does not
    // fire onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yanshouxinxibase, "field 'xinxitv' and method 'onClick'");
    target.xinxitv = finder.castView(view, R.id.yanshouxinxibase, "field 'xinxitv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yanshouclueguiji, "field 'cluetv' and method 'onClick'");
    target.cluetv = finder.castView(view, R.id.yanshouclueguiji, "field 'cluetv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clue_call, "field 'call' and method 'onClick'");
    target.call = finder.castView(view, R.id.clue_call, "field 'call'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is cleared here, and it must stay that way whenever a binding is
    // added.
    target.webview = null;
    target.imgback = null;
    target.xinxitv = null;
    target.cluetv = null;
    target.call = null;
  }
}
