/*
 * Each row inherits all fields of KucunxingqingBean.MessageBean and adds only an int Pid, read
 * through getPid.
 */
package com.lannotix.crm.model.kucun;

import java.util.List;

/** 盘点列表：每行是盘点报告的字段加 Pid */
public class PandianliebiaoBean {
    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean extends KucunxingqingBean.MessageBean {
        private int Pid;

        public int getPid() {
            return Pid;
        }
    }
}
