/*
 * Orders models by their sort-letters string and places every "#" entry after all the others; "#"
 * entries compare equal to each other.
 */
package com.lannotix.crm.activity.zimu;

import java.util.Comparator;

/** 按首字母排序，"#" 排在最后 */
public class PinyinComparator implements Comparator<SortBrandModel> {

    @Override
    public int compare(SortBrandModel o1, SortBrandModel o2) {
        boolean a = "#".equals(o1.getSortLetters()), b = "#".equals(o2.getSortLetters());
        if (a || b) {
            // For example, "#" against "B" returns 1, so "#" goes last; two "#" entries return 0.
            return a == b ? 0 : (a ? 1 : -1);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
