/*
 * Attaches the activity's three bound views and its back-button handler to the target, and
 * detaches them again. bind finds each required view by id in source, casts it to the field's type
 * and stores it. The back button gets a debouncing listener that forwards taps to target.onClick.
 * unbind sets the same three fields back to null.
 */
package com.lannotix.crm.activity.gongdan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lannotix.crm.R;

public class YipaidanActivity$$ViewBinder<T extends com.lannotix.crm.activity.gongdan.YipaidanActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description only feeds the error message thrown when the id is missing from
        // the layout.
        view = finder.findRequiredView(source, R.id.yipaidan_back, "field 'yipaidanback' and method 'onClick'");
        target.yipaidanback = finder.castView(view, R.id.yipaidan_back, "field 'yipaidanback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.yipaidan_web, "field 'refreshWebView'");
        target.refreshWebView = finder.castView(view, R.id.yipaidan_web, "field 'refreshWebView'");
        view = finder.findRequiredView(source, R.id.yipaidan_tv, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.yipaidan_tv, "field 'tvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.yipaidanback = null;
        target.refreshWebView = null;
        target.tvTitle = null;
    }
}
