/*
 * Nested mutable holder for one feedback detail: the outer object pairs a boolean state with a
 * single MessageBean. MessageBean carries two independent branches, ProblemFeedbackModelBean and
 * ChuLiResultModelBean, and each branch pairs an info bean with its own list of strings. Both info
 * beans have an int PFid field, and that is the only key the two branches share; nothing here
 * links or checks them. Every field stays null, false or zero until its setter runs, and each
 * getter returns the stored reference itself, so callers must null-check each level before
 * descending.
 */
package com.lannotix.crm.adapter.feedback;

import java.util.List;

/**
 * state and message are set independently, so a true state does not guarantee a non-null message.
 */
public class Feedbackdetail {

    private boolean state;
    private MessageBean message;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Single payload object; either branch may be left null, since nothing here requires both to
     * be set.
     */
    public static class MessageBean {

        private ProblemFeedbackModelBean problemFeedbackModel;
        private ChuLiResultModelBean ChuLiResultModel;

        public ProblemFeedbackModelBean getProblemFeedbackModel() {
            return problemFeedbackModel;
        }

        public void setProblemFeedbackModel(ProblemFeedbackModelBean problemFeedbackModel) {
            this.problemFeedbackModel = problemFeedbackModel;
        }

        public ChuLiResultModelBean getChuLiResultModel() {
            return ChuLiResultModel;
        }

        public void setChuLiResultModel(ChuLiResultModelBean ChuLiResultModel) {
            this.ChuLiResultModel = ChuLiResultModel;
        }

        /**
         * Problem side of the payload: the info record plus a list of image strings kept beside
         * it.
         */
        public static class ProblemFeedbackModelBean {

            private ProblemFeedbackInfoBean ProblemFeedbackInfo;
            /**
             * The getter returns this same list instance, so changes made through it change this
             * object; it is null, not empty, until set.
             */
            private List<String> ImageStrList;

            public ProblemFeedbackInfoBean getProblemFeedbackInfo() {
                return ProblemFeedbackInfo;
            }

            public void setProblemFeedbackInfo(ProblemFeedbackInfoBean ProblemFeedbackInfo) {
                this.ProblemFeedbackInfo = ProblemFeedbackInfo;
            }

            public List<String> getImageStrList() {
                return ImageStrList;
            }

            public void setImageStrList(List<String> ImageStrList) {
                this.ImageStrList = ImageStrList;
            }

            /**
             * Flat record whose PFid also appears as ChuLiResultInfoBean.PFid.
             */
            public static class ProblemFeedbackInfoBean {

                private int PFid;
                private String Remark;
                private int ImageID;
                /**
                 * Typed as Object rather than String, so callers must check for null and then cast
                 * it or call toString.
                 */
                private Object ImageName;
                /**
                 * Stored as a raw int; no allowed values are checked or named here.
                 */
                private int State;
                /**
                 * Kept as raw text, not parsed into a date type.
                 */
                private String CreateDateTime;
                private int CreateUid;

                public int getPFid() {
                    return PFid;
                }

                public void setPFid(int PFid) {
                    this.PFid = PFid;
                }

                public String getRemark() {
                    return Remark;
                }

                public void setRemark(String Remark) {
                    this.Remark = Remark;
                }

                public int getImageID() {
                    return ImageID;
                }

                public void setImageID(int ImageID) {
                    this.ImageID = ImageID;
                }

                public Object getImageName() {
                    return ImageName;
                }

                public void setImageName(Object ImageName) {
                    this.ImageName = ImageName;
                }

                public int getState() {
                    return State;
                }

                public void setState(int State) {
                    this.State = State;
                }

                public String getCreateDateTime() {
                    return CreateDateTime;
                }

                public void setCreateDateTime(String CreateDateTime) {
                    this.CreateDateTime = CreateDateTime;
                }

                public int getCreateUid() {
                    return CreateUid;
                }

                public void setCreateUid(int CreateUid) {
                    this.CreateUid = CreateUid;
                }
            }
        }

        /**
         * Result side, with the same shape as the problem side: an info record plus its own string
         * list, RImageStrList.
         */
        public static class ChuLiResultModelBean {

            private ChuLiResultInfoBean ChuLiResultInfo;
            private List<String> RImageStrList;

            public ChuLiResultInfoBean getChuLiResultInfo() {
                return ChuLiResultInfo;
            }

            public void setChuLiResultInfo(ChuLiResultInfoBean ChuLiResultInfo) {
                this.ChuLiResultInfo = ChuLiResultInfo;
            }

            public List<String> getRImageStrList() {
                return RImageStrList;
            }

            public void setRImageStrList(List<String> RImageStrList) {
                this.RImageStrList = RImageStrList;
            }

            /**
             * Has its own Rid plus a PFid with the same name and type as
             * ProblemFeedbackInfoBean.PFid; nothing here checks that the two match.
             */
            public static class ChuLiResultInfoBean {

                private int Rid;
                private String Remark;
                private int PFid;
                private int ImageID;
                /**
                 * Raw text like the problem side's CreateDateTime, so comparing the two times
                 * needs parsing by the caller.
                 */
                private String CreateDateTime;
                private int CreateUid;

                public int getRid() {
                    return Rid;
                }

                public void setRid(int Rid) {
                    this.Rid = Rid;
                }

                public String getRemark() {
                    return Remark;
                }

                public void setRemark(String Remark) {
                    this.Remark = Remark;
                }

                public int getPFid() {
                    return PFid;
                }

                public void setPFid(int PFid) {
                    this.PFid = PFid;
                }

                public int getImageID() {
                    return ImageID;
                }

                public void setImageID(int ImageID) {
                    this.ImageID = ImageID;
                }

                public String getCreateDateTime() {
                    return CreateDateTime;
                }

                public void setCreateDateTime(String CreateDateTime) {
                    this.CreateDateTime = CreateDateTime;
                }

                public int getCreateUid() {
                    return CreateUid;
                }

                public void setCreateUid(int CreateUid) {
                    this.CreateUid = CreateUid;
                }
            }
        }
    }
}
