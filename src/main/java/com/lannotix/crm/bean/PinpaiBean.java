/*
 * Holds a parsed car brand list; each entry gives an int BrandId, an Initial string and a Name,
 * and message is the only top-level field read here.
 */
package com.lannotix.crm.bean;

import java.util.List;

/** 汽车品牌列表（GetBrandUrl_2_0_6），原文缓存在 SPLongtimeUtil 的 "pinpai" 下 */
public class PinpaiBean {

    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean {
        private int BrandId;
        private String Initial;
        private String Name;

        public int getBrandId() {
            return BrandId;
        }

        public String getInitial() {
            return Initial;
        }

        public String getName() {
            return Name;
        }
    }
}
