/*
 * Looks up the five views of GongDanManageActivity in the given source by id and stores each one,
 * cast to its field type, in the activity's field. Three of them, the back icon, the add icon and
 * the submit text, get click listeners that all call the activity's single onClick method. unbind
 * clears the same five fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class GongDanManageActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.GongDanManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception when the id is absent from the layout; the
    // description string names the field and method in that message.
    view = finder.findRequiredView(source, R.id.gongdan_iv, "field 'gongdanIv' and method 'onClick'");
    target.gongdanIv = finder.castView(view, R.id.gongdan_iv, "field 'gongdanIv'");
    // DebouncingOnClickListener ignores a tap that arrives right after another, so a quick double
    // tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gongdan_web, "field 'gongdanWeb'");
    target.gongdanWeb = finder.castView(view, R.id.gongdan_web, "field 'gongdanWeb'");
    view = finder.findRequiredView(source, R.id.add_gongdan, "field 'add' and method 'onClick'");
    target.add = finder.castView(view, R.id.add_gongdan, "field 'add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gongdan_title, "field 'title'");
    target.title = finder.castView(view, R.id.gongdan_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here; the listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.gongdanIv = null;
    target.gongdanWeb = null;
    target.add = null;
    target.title = null;
    target.submit = null;
  }
}
