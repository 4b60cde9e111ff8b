/*
 * Mutable holder for one home-page function cell, pairing an int logo with a name string, each
 * with a getter and a setter.
 */
package com.lannotix.crm.model;

/** 首页功能格子：图标和名称 */
public class HomeGongNengBean {
    private int logo;
    private String name;

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
