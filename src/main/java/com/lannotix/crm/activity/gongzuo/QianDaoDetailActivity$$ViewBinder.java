/*
 * Binds the activity's layout views to its fields and click handler. bind looks up each required
 * view by id in source and casts it into the matching field of target. For the back image and the
 * submit text it also attaches a listener that forwards to target.onClick. unbind nulls the same
 * seven fields.
 */
package com.lannotix.crm.activity.gongzuo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;
import com.lannotix.crm.view.CustomGridView;

public class QianDaoDetailActivity$$ViewBinder<T extends QianDaoDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if an id is absent from source, so all seven
   * views must exist in the layout; the single local view is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
    target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
    // The debouncing listener drops a click that arrives right after another, so a double tap on
    // back or submit reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_qiandao_date, "field 'txtQiandaoDate'");
    target.txtQiandaoDate = finder.castView(view, R.id.txt_qiandao_date, "field 'txtQiandaoDate'");
    view = finder.findRequiredView(source, R.id.txt_qiandao_time, "field 'txtQiandaoTime'");
    target.txtQiandaoTime = finder.castView(view, R.id.txt_qiandao_time, "field 'txtQiandaoTime'");
    view = finder.findRequiredView(source, R.id.edit_qiandao, "field 'editQiandao'");
    target.editQiandao = finder.castView(view, R.id.edit_qiandao, "field 'editQiandao'");
    view = finder.findRequiredView(source, R.id.txt_qiandao_address, "field 'txtQiandaoAddress'");
    target.txtQiandaoAddress = finder.castView(view, R.id.txt_qiandao_address, "field 'txtQiandaoAddress'");
    view = finder.findRequiredView(source, R.id.grid_qiandao, "field 'gridQiandao'");
    target.gridQiandao = finder.castView(view, R.id.grid_qiandao, "field 'gridQiandao'");
    view = finder.findRequiredView(source, R.id.txt_qiandao_submit, "field 'txtQiandaoSubmit' and method 'onClick'");
    target.txtQiandaoSubmit = finder.castView(view, R.id.txt_qiandao_submit, "field 'txtQiandaoSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.imgBack = null;
    target.txtQiandaoDate = null;
    target.txtQiandaoTime = null;
    target.editQiandao = null;
    target.txtQiandaoAddress = null;
    target.gridQiandao = null;
    target.txtQiandaoSubmit = null;
  }
}
