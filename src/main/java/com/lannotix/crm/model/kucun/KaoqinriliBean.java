/*
 * Holds one attendance reply: a success flag plus two optional records, one for checking in and
 * one for checking out, each with a time and an address kept as plain strings. The accessors only
 * store and return fields, with no validation or conversion.
 */
package com.lannotix.crm.model.kucun;

public class KaoqinriliBean {

    private boolean state;
    /**
     * Null until setCheck is called, so code that reads getCheck().getCheckTime() has to handle a
     * reply with no check-in record; CloseCheck below behaves the same way.
     */
    private CheckBean Check;
    private CloseCheckBean CloseCheck;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public CheckBean getCheck() {
        return Check;
    }

    public void setCheck(CheckBean Check) {
        this.Check = Check;
    }

    public CloseCheckBean getCloseCheck() {
        return CloseCheck;
    }

    public void setCloseCheck(CloseCheckBean CloseCheck) {
        this.CloseCheck = CloseCheck;
    }

    public static class CheckBean {

        /**
         * The time stays an unparsed string, so any format checking or comparison falls to whoever
         * reads it.
         */
        private String CheckTime;
        private String CheckAddress;

        public String getCheckTime() {
            return CheckTime;
        }

        public void setCheckTime(String CheckTime) {
            this.CheckTime = CheckTime;
        }

        public String getCheckAddress() {
            return CheckAddress;
        }

        public void setCheckAddress(String CheckAddress) {
            this.CheckAddress = CheckAddress;
        }
    }

    public static class CloseCheckBean {

        private String CloseCheckTime;
        private String CloseCheckAddress;

        public String getCloseCheckTime() {
            return CloseCheckTime;
        }

        public void setCloseCheckTime(String CloseCheckTime) {
            this.CloseCheckTime = CloseCheckTime;
        }

        public String getCloseCheckAddress() {
            return CloseCheckAddress;
        }

        public void setCloseCheckAddress(String CloseCheckAddress) {
            this.CloseCheckAddress = CloseCheckAddress;
        }
    }
}
