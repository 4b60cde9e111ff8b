package com.lannotix.crm.model;

/** 获取验证码：message 为验证码 */
public class ZhuceBean {
    private int message;

    public int getMessage() {
        return message;
    }
}
