/*
 * Holds a list of KucunManagementBean.MessageBean items that starts as an empty ArrayList, so
 * getMessage returns non-null unless setMessage is given null.
 */
package com.lannotix.crm.bean;

import java.util.ArrayList;
import java.util.List;

public class KucunManageEt {
    private List<KucunManagementBean.MessageBean> message = new ArrayList<KucunManagementBean.MessageBean>();

    public List<KucunManagementBean.MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<KucunManagementBean.MessageBean> message) {
        this.message = message;
    }
}
