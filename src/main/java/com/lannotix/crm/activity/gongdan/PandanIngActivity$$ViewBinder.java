/*
 * Connects PandanIngActivity to its layout. Each required view is looked up by id and cast into
 * its field, the back image also gets a debouncing click listener that forwards to the activity's
 * onClick, and unbind nulls both fields so the activity no longer holds the views.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class PandanIngActivity$$ViewBinder<T extends PandanIngActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.paidan_ing_iv, "field 'pandanIv' and method 'onClick'");
      target.pandanIv = finder.castView(view, R.id.paidan_ing_iv, "field 'pandanIv'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // findRequiredView throws if the layout lacks this id, and the description text appears in
      // the error message.
      view = finder.findRequiredView(source, R.id.paidan_web, "field 'paidanweb'");
      target.paidanweb = finder.castView(view, R.id.paidan_web, "field 'paidanweb'");
    }

    @Override public void unbind(T target) {
      target.pandanIv = null;
      target.paidanweb = null;
    }
  }
