/*
 * Connects the feedback detail screen's views to the matching fields of FeedbackDetailActivity and
 * sends clicks on the back image and the retry layout to its onClick. bind looks up each view by
 * id in the given source and stores it in the target, and unbind later clears those same fields.
 * Both methods work on the same set of ten fields.
 */
package com.lannotix.crm.activity.feedback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;
import com.lannotix.crm.view.CustomGridView;

public class FeedbackDetailActivity$$ViewBinder<T extends FeedbackDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method being bound, and the finder uses it in its
    // error when this id is missing from the layout, so a renamed id fails at bind time rather
    // than later.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // A debouncing listener ignores rapid repeated taps, so a double tap on back does not call
    // onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_title, "field 'titletv'");
    target.titletv = finder.castView(view, R.id.feedback_title, "field 'titletv'");
    view = finder.findRequiredView(source, R.id.feedback_time, "field 'timetv'");
    target.timetv = finder.castView(view, R.id.feedback_time, "field 'timetv'");
    view = finder.findRequiredView(source, R.id.feedback_type, "field 'typetv'");
    target.typetv = finder.castView(view, R.id.feedback_type, "field 'typetv'");
    view = finder.findRequiredView(source, R.id.feedback_show, "field 'feedbackImgShow'");
    target.feedbackImgShow = finder.castView(view, R.id.feedback_show, "field 'feedbackImgShow'");
    view = finder.findRequiredView(source, R.id.feedback_result, "field 'feedbackResult'");
    target.feedbackResult = finder.castView(view, R.id.feedback_result, "field 'feedbackResult'");
    view = finder.findRequiredView(source, R.id.feedback_chuli_show, "field 'chuliImgshow'");
    target.chuliImgshow = finder.castView(view, R.id.feedback_chuli_show, "field 'chuliImgshow'");
    // The no-network container is kept as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.without_net, "field 'view_no_net'");
    target.view_no_net = view;
    view = finder.findRequiredView(source, R.id.try_again, "field 'try_again' and method 'onClick'");
    target.try_again = finder.castView(view, R.id.try_again, "field 'try_again'");
    // The retry layout shares the same onClick as the back image, and onClick tells them apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_resulttime, "field 'resulttv'");
    target.resulttv = finder.castView(view, R.id.feedback_resulttime, "field 'resulttv'");
  }

  /**
   * Only the field references are cleared here; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.titletv = null;
    target.timetv = null;
    target.typetv = null;
    target.feedbackImgShow = null;
    target.feedbackResult = null;
    target.chuliImgshow = null;
    target.view_no_net = null;
    target.try_again = null;
    target.resulttv = null;
  }
}
