/*
 * Mutable city entry with a Name and an int RegionId; CitysAdapter shows only the Name, and both
 * fields have setters.
 */
package com.lannotix.crm.model.xiansuo;

/** 城市 */
public class City {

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
