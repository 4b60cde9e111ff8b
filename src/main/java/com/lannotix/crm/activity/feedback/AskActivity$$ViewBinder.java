/*
 * Connects the ask screen's layout to an AskActivity. bind looks up each required view by id,
 * casts it to the field's type and stores it on the target. It also attaches click listeners to
 * the back, submit and retry views, and each forwards to target.onClick. unbind clears the same
 * seven fields that bind sets, so it belongs after bind.
 */
package com.lannotix.crm.activity.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;
import com.lannotix.crm.view.CustomGridView;

public class AskActivity$$ViewBinder<T extends AskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the text names the field and
    // method for that error.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The debouncing listener ignores rapid repeat clicks, so one tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_question_submit, "field 'btnQuestionSubmit' and method 'onClick'");
    target.btnQuestionSubmit = finder.castView(view, R.id.btn_question_submit, "field 'btnQuestionSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_add_question, "field 'etAddQuestion'");
    target.etAddQuestion = finder.castView(view, R.id.et_add_question, "field 'etAddQuestion'");
    view = finder.findRequiredView(source, R.id.img_show, "field 'imgShow'");
    target.imgShow = finder.castView(view, R.id.img_show, "field 'imgShow'");
    // view_no_net is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.without_net, "field 'view_no_net'");
    target.view_no_net = view;
    view = finder.findRequiredView(source, R.id.try_again, "field 'try_again' and method 'onClick'");
    target.try_again = finder.castView(view, R.id.try_again, "field 'try_again'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // askLayout is shown again by AskActivity whenever it posts the question.
    view = finder.findRequiredView(source, R.id.asklayout, "field 'askLayout'");
    target.askLayout = finder.castView(view, R.id.asklayout, "field 'askLayout'");
  }

  @Override public void unbind(T target) {
    target.imgBack = null;
    target.btnQuestionSubmit = null;
    target.etAddQuestion = null;
    target.imgShow = null;
    target.view_no_net = null;
    target.try_again = null;
    target.askLayout = null;
  }
}
