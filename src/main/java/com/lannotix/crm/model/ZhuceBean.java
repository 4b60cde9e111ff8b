/*
 * Carries only the send-result message text returned by a verification code request.
 */
package com.lannotix.crm.model;

/** 获取验证码：message 为发送结果（验证码只由服务器保存和核对） */
public class ZhuceBean {
    private String message;

    public String getMessage() {
        return message;
    }
}
