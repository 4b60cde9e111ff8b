/*
 * Models an inventory-detail reply: a state flag and one message object. The message holds two
 * counts, a stock-take status, and the names and times of the person who took stock and of the
 * person who reviewed it. Every value is kept exactly as it was set, with counts as int and
 * everything else as String. No member checks one field against another.
 */
package com.lannotix.crm.model.kucun;

public class KucunxingqingBean {
    /**
     * state : true
     * message : {"InventoryCount":40,"PanDianCount":10,"PanDianState":"部分","PanDianUserName":"库管员","PanDianDateTime":"2017/01/01 13:56:02","ShenHeUserName":"库管员","ShenHeDateTime":"2017/01/01 13:56:02","Describe":"描述"}
     */

    private boolean state;
    /**
     * Stays null unless setMessage is called, so callers must check it before reading any count or
     * name through getMessage().
     */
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

    public static class MessageBean {
        /**
         * InventoryCount : 40
         * PanDianCount : 10
         * PanDianState : 部分
         * PanDianUserName : 库管员
         * PanDianDateTime : 2017/01/01 13:56:02
         * ShenHeUserName : 库管员
         * ShenHeDateTime : 2017/01/01 13:56:02
         * Describe : 描述
         */

        private int InventoryCount;
        /**
         * Both counts are primitive ints that default to 0, so an unset count reads the same as a
         * real zero. Nothing here relates PanDianCount to InventoryCount; the sample pairs 10 with
         * 40 and leaves any limit to the caller.
         */
        private int PanDianCount;
        /**
         * A free-form string rather than a fixed set of values, so any text is accepted and
         * callers must compare it literally.
         */
        private String PanDianState;
        private String PanDianUserName;
        /**
         * Date-times stay strings like the sample "2017/01/01 13:56:02", so sorting or comparing
         * them needs parsing first; string order only matches time order while every value uses
         * that same zero-padded layout.
         */
        private String PanDianDateTime;
        private String ShenHeUserName;
        private String ShenHeDateTime;
        private String Describe;

        public int getInventoryCount() {
            return InventoryCount;
        }

        public void setInventoryCount(int InventoryCount) {
            this.InventoryCount = InventoryCount;
        }

        public int getPanDianCount() {
            return PanDianCount;
        }

        public void setPanDianCount(int PanDianCount) {
            this.PanDianCount = PanDianCount;
        }

        public String getPanDianState() {
            return PanDianState;
        }

        public void setPanDianState(String PanDianState) {
            this.PanDianState = PanDianState;
        }

        public String getPanDianUserName() {
            return PanDianUserName;
        }

        public void setPanDianUserName(String PanDianUserName) {
            this.PanDianUserName = PanDianUserName;
        }

        public String getPanDianDateTime() {
            return PanDianDateTime;
        }

        public void setPanDianDateTime(String PanDianDateTime) {
            this.PanDianDateTime = PanDianDateTime;
        }

        public String getShenHeUserName() {
            return ShenHeUserName;
        }

        public void setShenHeUserName(String ShenHeUserName) {
            this.ShenHeUserName = ShenHeUserName;
        }

        public String getShenHeDateTime() {
            return ShenHeDateTime;
        }

        public void setShenHeDateTime(String ShenHeDateTime) {
            this.ShenHeDateTime = ShenHeDateTime;
        }

        public String getDescribe() {
            return Describe;
        }

        public void setDescribe(String Describe) {
            this.Describe = Describe;
        }
    }
}
