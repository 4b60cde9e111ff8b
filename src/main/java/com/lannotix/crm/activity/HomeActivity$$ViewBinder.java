/*
 * Connects HomeActivity's annotated fields to the views in its layout and wires their clicks, then
 * clears those fields again on unbind. bind looks up each id through the Finder in the given
 * source, casts the view into the matching target field and, for thirteen of the sixteen views,
 * attaches a listener that forwards to target.onClick. unbind nulls exactly the sixteen fields
 * that bind sets, so a field added to or removed from one method must be matched in the other.
 */
package com.lannotix.crm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannotix.crm.R;
import com.lannotix.crm.view.CustomGridView;

/**
 * The bound type may be HomeActivity or a subclass. The fields are written directly, so they must
 * stay non-private in HomeActivity.
 */
public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so each of these ids is treated as required, and a layout
   * missing any one of them stops binding with the given description.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener is attached right after the cast,
    // before the variable is overwritten.
    View view;
    // The description names both the field and the method because this view gets both a field and
    // a click handler.
    view = finder.findRequiredView(source, R.id.img_pandan, "field 'imgPandan' and method 'onClick'");
    target.imgPandan = finder.castView(view, R.id.img_pandan, "field 'imgPandan'");
    // A DebouncingOnClickListener suppresses rapid repeat clicks and then hands the view to the
    // shared onClick, which dispatches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_paidan, "field 'txtPaidan' and method 'onClick'");
    target.txtPaidan = finder.castView(view, R.id.txt_paidan, "field 'txtPaidan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_paidan_count, "field 'txtPaidanCount' and method 'onClick'");
    target.txtPaidanCount = finder.castView(view, R.id.txt_paidan_count, "field 'txtPaidanCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_xinzeng, "field 'imgXinzeng' and method 'onClick'");
    target.imgXinzeng = finder.castView(view, R.id.img_xinzeng, "field 'imgXinzeng'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_xinzeng, "field 'txtXinzeng' and method 'onClick'");
    target.txtXinzeng = finder.castView(view, R.id.txt_xinzeng, "field 'txtXinzeng'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_xinzeng_count, "field 'txtXinzengCount' and method 'onClick'");
    target.txtXinzengCount = finder.castView(view, R.id.txt_xinzeng_count, "field 'txtXinzengCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_yanshou, "field 'imgYanshou' and method 'onClick'");
    target.imgYanshou = finder.castView(view, R.id.img_yanshou, "field 'imgYanshou'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_yanshou, "field 'txtYanshou' and method 'onClick'");
    target.txtYanshou = finder.castView(view, R.id.txt_yanshou, "field 'txtYanshou'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_yanshou_count, "field 'txtYanshouCount' and method 'onClick'");
    target.txtYanshouCount = finder.castView(view, R.id.txt_yanshou_count, "field 'txtYanshouCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_daiban, "field 'rlDaiban' and method 'onClick'");
    target.rlDaiban = finder.castView(view, R.id.rl_daiban, "field 'rlDaiban'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_yaoqing, "field 'rlYaoqing' and method 'onClick'");
    target.rlYaoqing = finder.castView(view, R.id.rl_yaoqing, "field 'rlYaoqing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_kefu, "field 'rlKefu' and method 'onClick'");
    target.rlKefu = finder.castView(view, R.id.rl_kefu, "field 'rlKefu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The grid and the pull-to-refresh view get no listener here; HomeActivity adds their
    // item-click and refresh listeners in initGongNeng and setRefresh.
    view = finder.findRequiredView(source, R.id.gridview_home, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridview_home, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.refresh_scroll_home, "field 'refreshScrollView'");
    target.refreshScrollView = finder.castView(view, R.id.refresh_scroll_home, "field 'refreshScrollView'");
    view = finder.findRequiredView(source, R.id.btn_loginout, "field 'btnLoginout' and method 'onClick'");
    target.btnLoginout = finder.castView(view, R.id.btn_loginout, "field 'btnLoginout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display only: onCreate fills this view from stored preferences.
    view = finder.findRequiredView(source, R.id.txt_antNum, "field 'txtAntNum'");
    target.txtAntNum = finder.castView(view, R.id.txt_antNum, "field 'txtAntNum'");
  }

  /**
   * Only the fields are cleared. Listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.imgPandan = null;
    target.txtPaidan = null;
    target.txtPaidanCount = null;
    target.imgXinzeng = null;
    target.txtXinzeng = null;
    target.txtXinzengCount = null;
    target.imgYanshou = null;
    target.txtYanshou = null;
    target.txtYanshouCount = null;
    target.rlDaiban = null;
    target.rlYaoqing = null;
    target.rlKefu = null;
    target.gridView = null;
    target.refreshScrollView = null;
    target.btnLoginout = null;
    target.txtAntNum = null;
  }
}
