/*
 * Models the permission tree returned for a user: message holds antche, a list of top-level menus,
 * each with a series string and a list of submenus. A submenu holds further submenus of the same
 * type, nested to any depth, plus a list of buttons, each identified only by its series. Every
 * field is read-only, so code walking the tree must recurse through getSubMenuList and must treat
 * a null list as empty.
 */
package com.lannotix.crm.model;

import java.util.List;

/**
 * 权限信息（GetPermissionsByUid的返回体）
 */
public class PermissionBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private List<AntcheBean> antche;

        public List<AntcheBean> getAntche() {
            return antche;
        }

        /** 一级菜单 */
        public static class AntcheBean {
            private String series;
            private List<SubMenuListBean> subMenuList;

            public String getSeries() {
                return series;
            }

            public List<SubMenuListBean> getSubMenuList() {
                return subMenuList;
            }

            /** 子菜单（可嵌套）及其按钮 */
            public static class SubMenuListBean {
                private String series;
                private List<SubMenuListBean> subMenuList;
                private List<SubButtonListBean> subButtonList;

                public String getSeries() {
                    return series;
                }

                public List<SubMenuListBean> getSubMenuList() {
                    return subMenuList;
                }

                public List<SubButtonListBean> getSubButtonList() {
                    return subButtonList;
                }

                public static class SubButtonListBean {
                    private String series;

                    public String getSeries() {
                        return series;
                    }
                }
            }
        }
    }
}
