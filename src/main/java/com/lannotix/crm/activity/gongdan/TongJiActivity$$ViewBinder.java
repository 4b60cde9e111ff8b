/*
 * Connects TongJiActivity to its layout. The back image, the title text and the pull-to-refresh
 * WebView are each looked up by required id and cast into their fields. The back image's click
 * passes through a debouncing listener to the activity's no-argument onClick, and unbind nulls all
 * three fields.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class TongJiActivity$$ViewBinder<T extends TongJiActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
      target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
      // The clicked view handed to doClick is dropped, because the target's onClick takes no
      // parameters.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
      view = finder.findRequiredView(source, R.id.tongji_title, "field 'tongjiTitle'");
      target.tongjiTitle = finder.castView(view, R.id.tongji_title, "field 'tongjiTitle'");
      view = finder.findRequiredView(source, R.id.tongji_web, "field 'refreshWebView'");
      target.refreshWebView = finder.castView(view, R.id.tongji_web, "field 'refreshWebView'");
    }

    @Override public void unbind(T target) {
      target.imgBack = null;
      target.tongjiTitle = null;
      target.refreshWebView = null;
    }
  }
