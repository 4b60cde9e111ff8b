/*
 * Mutable province entry holding a Name, an int RegionId and an SPinYin string, each with a getter
 * and setter, unlike Provinces.MessageBean, which exposes none.
 */
package com.lannotix.crm.model.xiansuo;

/** 省份 */
public class Province {

    private String Name;
    private int RegionId;
    private String SPinYin;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getRegionId() {
        return RegionId;
    }

    public void setRegionId(int regionId) {
        RegionId = regionId;
    }

    public String getSPinYin() {
        return SPinYin;
    }

    public void setSPinYin(String SPinYin) {
        this.SPinYin = SPinYin;
    }
}
