/*
 * Mutable wrapper pairing a boolean state with a list of MessageBean records. Each record holds
 * two parallel groups of fields: the Check values (time, remark, pic, address, an XYZ string and
 * an IsCheck int) and the CloseCheck values of the same shape, ending with IsCloseCheck. The
 * groups are independent; no setter fills, clears or cross-checks the other group, and each getter
 * returns what was stored.
 */
package com.lannotix.crm.model.gongzuo;

import java.util.List;

public class QiandaoDakaBean {

    private boolean state;
    private List<MessageBean> message;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public static class MessageBean {

        /**
         * CheckID and UserID are the only int ids in the record.
         */
        private int CheckID;
        private int UserID;
        /**
         * Time stands outside both groups and is a separate String from CheckTime and
         * CloseCheckTime.
         */
        private String Time;
        private String CheckTime;
        private String CheckRemark;
        private String CheckPic;
        private String CheckAddress;
        /**
         * Kept as a single String; any splitting into parts is left to the caller.
         */
        private String CheckXYZ;
        /**
         * An int rather than a boolean, so the type does not limit the flag to 0 and 1.
         */
        private int IsCheck;
        /**
         * The CloseCheck fields repeat the Check field types in the same order, from time through
         * XYZ, and end with the IsCloseCheck int.
         */
        private String CloseCheckTime;
        private String CloseCheckRemark;
        private String CloseCheckPic;
        private String CloseCheckAddress;
        private String CloseCheckXYZ;
        /**
         * Set independently of IsCheck, so any combination of the two flags can be stored.
         */
        private int IsCloseCheck;

        public int getCheckID() {
            return CheckID;
        }

        public void setCheckID(int CheckID) {
            this.CheckID = CheckID;
        }

        public int getUserID() {
            return UserID;
        }

        public void setUserID(int UserID) {
            this.UserID = UserID;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String Time) {
            this.Time = Time;
        }

        public String getCheckTime() {
            return CheckTime;
        }

        public void setCheckTime(String CheckTime) {
            this.CheckTime = CheckTime;
        }

        public String getCheckRemark() {
            return CheckRemark;
        }

        public void setCheckRemark(String CheckRemark) {
            this.CheckRemark = CheckRemark;
        }

        public String getCheckPic() {
            return CheckPic;
        }

        public void setCheckPic(String CheckPic) {
            this.CheckPic = CheckPic;
        }

        public String getCheckAddress() {
            return CheckAddress;
        }

        public void setCheckAddress(String CheckAddress) {
            this.CheckAddress = CheckAddress;
        }

        public String getCheckXYZ() {
            return CheckXYZ;
        }

        public void setCheckXYZ(String CheckXYZ) {
            this.CheckXYZ = CheckXYZ;
        }

        public int getIsCheck() {
            return IsCheck;
        }

        public void setIsCheck(int IsCheck) {
            this.IsCheck = IsCheck;
        }

        public String getCloseCheckTime() {
            return CloseCheckTime;
        }

        public void setCloseCheckTime(String CloseCheckTime) {
            this.CloseCheckTime = CloseCheckTime;
        }

        public String getCloseCheckRemark() {
            return CloseCheckRemark;
        }

        public void setCloseCheckRemark(String CloseCheckRemark) {
            this.CloseCheckRemark = CloseCheckRemark;
        }

        public String getCloseCheckPic() {
            return CloseCheckPic;
        }

        public void setCloseCheckPic(String CloseCheckPic) {
            this.CloseCheckPic = CloseCheckPic;
        }

        public String getCloseCheckAddress() {
            return CloseCheckAddress;
        }

        public void setCloseCheckAddress(String CloseCheckAddress) {
            this.CloseCheckAddress = CloseCheckAddress;
        }

        public String getCloseCheckXYZ() {
            return CloseCheckXYZ;
        }

        public void setCloseCheckXYZ(String CloseCheckXYZ) {
            this.CloseCheckXYZ = CloseCheckXYZ;
        }

        public int getIsCloseCheck() {
            return IsCloseCheck;
        }

        public void setIsCloseCheck(int IsCloseCheck) {
            this.IsCloseCheck = IsCloseCheck;
        }
    }
}
