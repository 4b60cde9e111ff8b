/*
 * Connects QianDaoActivity's view fields and click handling to its inflated layout through
 * ButterKnife's ViewBinder contract. bind looks up each id in the source with the finder and casts
 * the view into the matching field of the target. For five of these views it also attaches a
 * listener that forwards to the target's single onClick, which then switches on the view id.
 * unbind clears the same eleven fields, so it is meant to follow a bind on the same target.
 */
package com.lannotix.crm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class QianDaoActivity$$ViewBinder<T extends com.lannotix.crm.activity.QianDaoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * field null. The quoted text names the field, and the method where there is one, for that
   * failure message. The single view local is reused for each id in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_qiandao_gengduo, "field 'imgQiandaoGengduo' and method 'onClick'");
    target.imgQiandaoGengduo = finder.castView(view, R.id.img_qiandao_gengduo, "field 'imgQiandaoGengduo'");
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // dispatched, so a fast double tap is delivered once. All five listeners call the same
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here the time, date, flag and time-text views are bound as fields only, with no
    // listener. The two row layouts and the reminder row further down also get listeners.
    view = finder.findRequiredView(source, R.id.qinandao_time, "field 'qinandaoTime'");
    target.qinandaoTime = finder.castView(view, R.id.qinandao_time, "field 'qinandaoTime'");
    view = finder.findRequiredView(source, R.id.qinandao_date, "field 'qinandaoDate'");
    target.qinandaoDate = finder.castView(view, R.id.qinandao_date, "field 'qinandaoDate'");
    view = finder.findRequiredView(source, R.id.img_flag, "field 'imgFlag'");
    target.imgFlag = finder.castView(view, R.id.img_flag, "field 'imgFlag'");
    view = finder.findRequiredView(source, R.id.img_flag2, "field 'imgFlag2'");
    target.imgFlag2 = finder.castView(view, R.id.img_flag2, "field 'imgFlag2'");
    view = finder.findRequiredView(source, R.id.txt_shangban_time, "field 'txtShangbanTime'");
    target.txtShangbanTime = finder.castView(view, R.id.txt_shangban_time, "field 'txtShangbanTime'");
    view = finder.findRequiredView(source, R.id.rl_qiandao_shangban, "field 'rlQiandaoShangban' and method 'onClick'");
    target.rlQiandaoShangban = finder.castView(view, R.id.rl_qiandao_shangban, "field 'rlQiandaoShangban'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_xiaban_time, "field 'txtXiabanTime'");
    target.txtXiabanTime = finder.castView(view, R.id.txt_xiaban_time, "field 'txtXiabanTime'");
    view = finder.findRequiredView(source, R.id.rl_qiandao_xiaban, "field 'rlQiandaoXiaban' and method 'onClick'");
    target.rlQiandaoXiaban = finder.castView(view, R.id.rl_qiandao_xiaban, "field 'rlQiandaoXiaban'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_qiandao_tixing, "field 'rlQiandaoTixing' and method 'onClick'");
    target.rlQiandaoTixing = finder.castView(view, R.id.rl_qiandao_tixing, "field 'rlQiandaoTixing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.imgQiandaoGengduo = null;
    target.imgBack = null;
    target.qinandaoTime = null;
    target.qinandaoDate = null;
    target.imgFlag = null;
    target.imgFlag2 = null;
    target.txtShangbanTime = null;
    target.rlQiandaoShangban = null;
    target.txtXiabanTime = null;
    target.rlQiandaoXiaban = null;
    target.rlQiandaoTixing = null;
  }
}
