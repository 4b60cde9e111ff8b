/*
 * Binds WorkManageActivity's views through ButterKnife: bind finds each of the seven views by id
 * in source, casts it into the target field of matching type, and attaches a
 * DebouncingOnClickListener that calls target.onClick. Every view bound here also gets that
 * listener, so onClick must handle each id. unbind nulls the same seven fields and leaves the
 * listeners on the views.
 */
package com.lannotix.crm.activity.gongzuo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class WorkManageActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongzuo.WorkManageActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the description text if an id is missing from the layout.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back_image, "field 'backImage' and method 'onClick'");
        target.backImage = finder.castView(view, R.id.back_image, "field 'backImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // castView infers the cast type from the field, here a RelativeLayout, while the ll_work
        // entries cast to LinearLayout.
        view = finder.findRequiredView(source, R.id.rl_work1, "field 'rlWork1' and method 'onClick'");
        target.rlWork1 = finder.castView(view, R.id.rl_work1, "field 'rlWork1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The five ll_work entries repeat the same find, cast and listener pattern, differing only
        // in id and field.
        view = finder.findRequiredView(source, R.id.ll_work2, "field 'llWork2' and method 'onClick'");
        target.llWork2 = finder.castView(view, R.id.ll_work2, "field 'llWork2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_work3, "field 'llWork3' and method 'onClick'");
        target.llWork3 = finder.castView(view, R.id.ll_work3, "field 'llWork3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_work4, "field 'llWork4' and method 'onClick'");
        target.llWork4 = finder.castView(view, R.id.ll_work4, "field 'llWork4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_work5, "field 'llWork5' and method 'onClick'");
        target.llWork5 = finder.castView(view, R.id.ll_work5, "field 'llWork5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_work6, "field 'llWork6' and method 'onClick'");
        target.llWork6 = finder.castView(view, R.id.ll_work6, "field 'llWork6'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only field references are cleared; the views themselves keep their click listeners.
     */
    @Override public void unbind(T target) {
        target.backImage = null;
        target.rlWork1 = null;
        target.llWork2 = null;
        target.llWork3 = null;
        target.llWork4 = null;
        target.llWork5 = null;
        target.llWork6 = null;
    }
}
