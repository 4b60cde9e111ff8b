/*
 * Models the stock list response; each row inherits every field of KucunXqBean.MessageBean and
 * adds an int Iid, read through getIid.
 */
package com.lannotix.crm.bean;

import com.lannotix.crm.model.kucun.KucunXqBean;

/** 库存列表：message 列表在 KucunManageEt 中，每行是库存详情的字段加 Iid */
public class KucunManagementBean extends KucunManageEt {

    public static class MessageBean extends KucunXqBean.MessageBean {
        private int Iid;

        public int getIid() {
            return Iid;
        }
    }
}
