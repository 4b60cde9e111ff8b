/*
 * Declares an empty MessageBean type and no fields of its own.
 */
package com.lannotix.crm.model.xiansuo;

/** 城市列表（GetCityByProvinceId） */
public class Citys {

    public static class MessageBean {
    }
}
