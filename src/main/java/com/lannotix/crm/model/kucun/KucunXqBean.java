/*
 * Read-only model of one stock item's details: CarModel, Address, PanDianDateTime,
 * PanDianUserName, a Remark and a list of image strings. Its MessageBean is also the base class of
 * the stock list rows in KucunManagementBean, so any field added here shows up there too.
 */
package com.lannotix.crm.model.kucun;

import java.util.List;

/** 库存详情 */
public class KucunXqBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String CarModel;
        private String Address;
        private String PanDianDateTime;
        private String PanDianUserName;
        private String Remark;
        private List<String> ImageList;

        public String getCarModel() {
            return CarModel;
        }

        public String getAddress() {
            return Address;
        }

        public String getPanDianDateTime() {
            return PanDianDateTime;
        }

        public String getPanDianUserName() {
            return PanDianUserName;
        }

        public String getRemark() {
            return Remark;
        }

        public List<String> getImageList() {
            return ImageList;
        }
    }
}
