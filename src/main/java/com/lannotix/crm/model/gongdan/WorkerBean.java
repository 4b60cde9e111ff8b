/*
 * Models a department's worker list; each entry holds a Uid and a UserName, and only the name has
 * a getter.
 */
package com.lannotix.crm.model.gongdan;

import java.util.List;

/** 部门职员 */
public class WorkerBean {
    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean {
        private int Uid;
        private String UserName;

        public String getUserName() {
            return UserName;
        }
    }
}
