/*
 * Mutable brand record holding an int BrandId, a Name, an Initial and a sortLetters string, each
 * read and written only through its plain getter and setter.
 */
package com.lannotix.crm.activity.zimu;

/**
 * 实体类
 *
 */
public class SortBrandModel {

    /**
     * Initial and sortLetters are stored separately, and neither setter updates the other.
     */
    private String Initial;
    private String Name;
    private int BrandId;
    private String sortLetters;  //显示数据拼音的首字母

    public String getInitial() {
        return Initial;
    }

    public void setInitial(String Initial) {
        this.Initial = Initial;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getBrandId() {
        return BrandId;
    }

    public void setBrandId(int brandId) {
        BrandId = brandId;
    }
}
