/* Stand-in for the laser framework's BeanUtils (the maker's, not served): hands on to Spring's BeanUtils. */
package com.yqbsoft.laser.service.tool.util;

public class BeanUtils {

    /** copies the same-named properties of orig into dest (target first) */
    public static void copyAllPropertys(Object dest, Object orig) throws Exception {
        org.springframework.beans.BeanUtils.copyProperties(orig, dest);
    }
}
