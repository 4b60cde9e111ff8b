/*
 * Reads the permission JSON saved under PERMISSIONS_INFO in shared preferences, parses it with
 * Gson and returns its permission list.
 */
package com.lannotix.crm.utils;

import com.google.gson.Gson;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.model.PermissionBean;

import java.util.List;

/**
 * 这个类用于读取本地(Share preference)中以json格式保存的message，并恢复成 对应的JavaBean：PermissionBean
 */
public class Message2PermissionBean {

    /**
     * 读取本地(Share preference)中以json格式保存的message
     * <p>
     * 恢复成 对应的JavaBean：PermissionBean，并返回其中的权限列表；尚未保存时返回 null
     */
    public static List<PermissionBean.MessageBean.AntcheBean> readPermissionList() {
        String message = (String) SPUserInfoUtil.get(
                MyApplication.context, "PERMISSIONS_INFO",
                "");
        // Gson returns null for the empty default string, so a missing entry reaches the null
        // check below.
        PermissionBean bean = new Gson().fromJson(message, PermissionBean.class);
        if (bean == null) {
            return null; // 尚未保存权限信息
        }
        return bean.getMessage().getAntche();
    }

}
