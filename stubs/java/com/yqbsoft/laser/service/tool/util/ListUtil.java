/* Stand-in for the laser framework's ListUtil (the maker's, not served): the members this project calls. */
package com.yqbsoft.laser.service.tool.util;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
