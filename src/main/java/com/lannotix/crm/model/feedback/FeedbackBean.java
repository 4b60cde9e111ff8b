/*
 * Models the feedback list; each row reuses every field of the detail model's feedback-info class
 * and adds none of its own.
 */
package com.lannotix.crm.model.feedback;

import com.lannotix.crm.adapter.feedback.Feedbackdetail;

import java.util.List;

/** 反馈列表：每行是一条问题反馈信息 */
public class FeedbackBean {
    private List<MessageBean> message;

    public List<MessageBean> getMessage() {
        return message;
    }

    public static class MessageBean extends Feedbackdetail.MessageBean.ProblemFeedbackModelBean.ProblemFeedbackInfoBean {
    }
}
