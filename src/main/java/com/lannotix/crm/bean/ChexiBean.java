/*
 * Mutable wrapper pairing a boolean state with a list of MessageBean records, each holding series
 * and brand ids, names, an update time and a display order. Nothing here sorts, filters or
 * validates the list, and the getter hands back the stored list itself, which is null until
 * setMessage runs.
 */
package com.lannotix.crm.bean;

import java.util.List;

public class ChexiBean {

    private boolean state;
    private List<MessageBean> message;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public static class MessageBean {

        private int SeriesId;
        /**
         * An int, like SortBrandModel.BrandId, so the two values can be compared directly.
         */
        private int BrandId;
        private String SeriesName;
        private String SeriesGroupName;
        private String UpdateTime;
        /**
         * A plain int; nothing in this class orders the message list by it, so any sorting happens
         * in callers.
         */
        private int DisplayOrder;

        public int getSeriesId() {
            return SeriesId;
        }

        public void setSeriesId(int SeriesId) {
            this.SeriesId = SeriesId;
        }

        public int getBrandId() {
            return BrandId;
        }

        public void setBrandId(int BrandId) {
            this.BrandId = BrandId;
        }

        public String getSeriesName() {
            return SeriesName;
        }

        public void setSeriesName(String SeriesName) {
            this.SeriesName = SeriesName;
        }

        public String getSeriesGroupName() {
            return SeriesGroupName;
        }

        public void setSeriesGroupName(String SeriesGroupName) {
            this.SeriesGroupName = SeriesGroupName;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public int getDisplayOrder() {
            return DisplayOrder;
        }

        public void setDisplayOrder(int DisplayOrder) {
            this.DisplayOrder = DisplayOrder;
        }
    }
}
