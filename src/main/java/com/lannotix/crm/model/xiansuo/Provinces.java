/*
 * Models the province list response; its MessageBean entries declare RegionId, Name and SPinYin
 * but expose no getters.
 */
package com.lannotix.crm.model.xiansuo;

import java.util.List;

/** 省份列表（GetProvince） */
public class Provinces {

    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean {
        private int RegionId;
        private String Name;
        private String SPinYin;
    }
}
