/* Stand-in for the laser framework's StringUtils (the maker's, not served): the members this project calls. */
package com.yqbsoft.laser.service.tool.util;

public class StringUtils {

    /** null, or text that is empty or only white space (any object is read as its text) */
    public static boolean isBlank(Object value) {
        return null == value || !org.springframework.util.StringUtils.hasText(value.toString());
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }
}
