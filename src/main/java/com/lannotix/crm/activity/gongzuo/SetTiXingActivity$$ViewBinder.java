/*
 * Binds SetTiXingActivity's views through ButterKnife: bind looks up each view by id in source,
 * casts it into the matching field of target, and gives the back image and both switches a
 * DebouncingOnClickListener that forwards to target.onClick. findRequiredView fails with the given
 * description when an id is absent from the layout, and unbind clears the same five fields.
 */
package com.lannotix.crm.activity.gongzuo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannotix.crm.R;

public class SetTiXingActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongzuo.SetTiXingActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The order of lookups does not matter; the view variable is reused, so each listener attaches
     * to the view just found.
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
        // The switch ids are spelled "tixiing" here and in the activity's @Bind and @OnClick, so
        // these ids must match the layout exactly.
        view = finder.findRequiredView(source, R.id.tixiing_switch1, "field 'tixiingSwitch1' and method 'onClick'");
        target.tixiingSwitch1 = finder.castView(view, R.id.tixiing_switch1, "field 'tixiingSwitch1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tixiing_switch2, "field 'tixiingSwitch2' and method 'onClick'");
        target.tixiingSwitch2 = finder.castView(view, R.id.tixiing_switch2, "field 'tixiingSwitch2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two time labels are only stored, with no click listener, so tapping them reaches no
        // handler.
        view = finder.findRequiredView(source, R.id.tixing_time1, "field 'tixingTime1'");
        target.tixingTime1 = finder.castView(view, R.id.tixing_time1, "field 'tixingTime1'");
        view = finder.findRequiredView(source, R.id.tixing_time2, "field 'tixingTime2'");
        target.tixingTime2 = finder.castView(view, R.id.tixing_time2, "field 'tixingTime2'");
    }

    /**
     * Only the field references are cleared; the listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.backImage = null;
        target.tixiingSwitch1 = null;
        target.tixiingSwitch2 = null;
        target.tixingTime1 = null;
        target.tixingTime2 = null;
    }
}
