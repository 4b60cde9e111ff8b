/*
 * Sets the Chinese prompt texts on a pull-to-refresh view, one set for pulling down to refresh and
 * one for pulling up to load more.
 */
package com.lannotix.crm.utils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InitRefreshView {

    public static void initRefreshViewLabel(PullToRefreshBase pullToRefreshBase) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The flags (true, false) select only the header layouts shown on a pull-down, and (false,
        // true) below selects only the footer ones.
        ILoadingLayout startLabels = pullToRefreshBase
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示
        startLabels.setRefreshingLabel("拼命加载中...");// 刷新时
        // The time is formatted once, when this runs, so it shows setup time until this is called
        // again.
        startLabels.setLastUpdatedLabel("最后刷新时间：" + format.format(new Date()));

        ILoadingLayout endLabels = pullToRefreshBase.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("释放加载");// 上拉达到一定距离时，显示的提示
        endLabels.setRefreshingLabel("正在加载中...");// 加载时

    }
}
