/*
 * Read-only model of the home page's top figures: a datashow list whose entries each pair a name
 * with a count that is kept as a string.
 */
package com.lannotix.crm.model;

import java.util.List;

/** 首页顶部数据 */
public class HomeTopDataBean {
    private List<DatashowBean> datashow;

    public List<DatashowBean> getDatashow() {
        return datashow;
    }

    public static class DatashowBean {
        private String name;
        private String count;

        public String getName() {
            return name;
        }

        public String getCount() {
            return count;
        }
    }
}
