/*
 * Declares only the department entry type, pairing a Series string with a Name; the outer class
 * has no fields.
 */
package com.lannotix.crm.model.gongdan;

/** 部门 */
public class BuMenBean {

    public static class MessageBean {
        private String Series;
        private String Name;

        public String getSeries() {
            return Series;
        }

        public String getName() {
            return Name;
        }
    }
}
