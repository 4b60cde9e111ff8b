/*
 * Mutable record whose six fields are all filled by one constructor and can later be changed by
 * plain setters. Declaring that constructor removes the implicit no-argument one, so every
 * instance must be built with all six values.
 */
package com.lannotix.crm.model.gonggao;

public class GonggaoBean {
    private int RID;
    private int SourceId;
    private String ReTime;
    private String Remark;
    /**
     * An int flag rather than a boolean; its accessor pair is getIsRead and setIsRead.
     */
    private int isRead;
    private String url;

    /**
     * Arguments follow field order: RID, sourceId, reTime, remark, isRead, url. The three int
     * parameters can be swapped, for example sourceId with isRead, without a compile error.
     */
    public GonggaoBean(int RID, int sourceId, String reTime, String remark, int isRead, String url) {
        this.RID = RID;
        SourceId = sourceId;
        ReTime = reTime;
        Remark = remark;
        this.isRead = isRead;
        this.url = url;

    }

    public int getRID() {
        return RID;
    }

    public void setRID(int RID) {
        this.RID = RID;
    }

    public int getSourceId() {
        return SourceId;
    }

    public void setSourceId(int sourceId) {
        SourceId = sourceId;
    }

    public String getReTime() {
        return ReTime;
    }

    public void setReTime(String reTime) {
        ReTime = reTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
