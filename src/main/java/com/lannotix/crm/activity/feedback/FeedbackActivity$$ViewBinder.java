/*
 * Connects the feedback list layout to a FeedbackActivity. bind finds each required view by id,
 * stores it on the target, and routes clicks on the back, feedback and retry views to
 * target.onClick. unbind nulls the same six fields that bind assigns.
 */
package com.lannotix.crm.activity.feedback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannotix.crm.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not open AskActivity
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_feedback, "field 'btnFeedback' and method 'onClick'");
    target.btnFeedback = finder.castView(view, R.id.btn_feedback, "field 'btnFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cast yields the pull-to-refresh list that FeedbackActivity pages through.
    view = finder.findRequiredView(source, R.id.feedback_refresh_listview, "field 'feedbackRefreshListview'");
    target.feedbackRefreshListview = finder.castView(view, R.id.feedback_refresh_listview, "field 'feedbackRefreshListview'");
    // view_no_net and view_without are declared as plain Views, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.without_net, "field 'view_no_net'");
    target.view_no_net = view;
    // A click here leads FeedbackActivity to request the current page again.
    view = finder.findRequiredView(source, R.id.try_again, "field 'try_again' and method 'onClick'");
    target.try_again = finder.castView(view, R.id.try_again, "field 'try_again'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.without, "field 'view_without'");
    target.view_without = view;
  }

  @Override public void unbind(T target) {
    target.imgBack = null;
    target.btnFeedback = null;
    target.feedbackRefreshListview = null;
    target.view_no_net = null;
    target.try_again = null;
    target.view_without = null;
  }
}
