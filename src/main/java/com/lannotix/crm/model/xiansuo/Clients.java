/*
 * Models a client list; each entry has a CID, a Name and a Mobile, but only Name has a getter, and
 * ClientAdapter uses it as the row text.
 */
package com.lannotix.crm.model.xiansuo;

import java.util.List;

/** 客户列表（clue/API/GetClient），选中的客户原样转成 JSON 交给页面 */
public class Clients {

    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean {
        private int CID;
        private String Name;
        private String Mobile;

        public String getName() {
            return Name;
        }
    }
}
