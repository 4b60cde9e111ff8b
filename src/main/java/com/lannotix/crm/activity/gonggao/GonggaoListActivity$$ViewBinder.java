/*
 * Binds the notice list screen's views by id onto the activity's fields, and sends clicks on the
 * back image and the retry layout to the activity's onClick. bind must run after the layout is
 * set, because every lookup is required and fails when its id is absent. unbind clears the same
 * five fields so the activity stops holding the views.
 */
package com.lannotix.crm.activity.gonggao;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannotix.crm.R;

public class GonggaoListActivity$$ViewBinder<T extends GonggaoListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_images, "field 'imgback' and method 'onClick'");
    target.imgback = finder.castView(view, R.id.back_images, "field 'imgback'");
    // The debouncing wrapper drops a second click that arrives before the first is handled, then
    // calls the shared onClick, which tells the two buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gonggao_list, "field 'refreshListView'");
    target.refreshListView = finder.castView(view, R.id.gonggao_list, "field 'refreshListView'");
    view = finder.findRequiredView(source, R.id.without, "field 'view_without'");
    target.view_without = view;
    view = finder.findRequiredView(source, R.id.without_net, "field 'view_without_net'");
    target.view_without_net = view;
    view = finder.findRequiredView(source, R.id.try_again, "field 'try_again' and method 'onClick'");
    target.try_again = finder.castView(view, R.id.try_again, "field 'try_again'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.imgback = null;
    target.refreshListView = null;
    target.view_without = null;
    target.view_without_net = null;
    target.try_again = null;
  }
}
