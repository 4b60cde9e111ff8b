/*
 * Mutable county entry with a Name and an int RegionId; CountyAdapter shows only the Name as its
 * row text.
 */
package com.lannotix.crm.model.xiansuo;

/** 县区 */
public class Countys {

    private String Name;
    private int RegionId;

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
}
