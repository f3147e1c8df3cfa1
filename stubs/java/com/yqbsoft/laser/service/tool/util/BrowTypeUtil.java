/* Stand-in for the laser framework's BrowTypeUtil (the maker's, not served): a short browser-type code from the User-Agent. */
package com.yqbsoft.laser.service.tool.util;

public class BrowTypeUtil {

    public static String getBrowType(String userAgent) {
        if (null == userAgent) {
            return "pc";
        }
        if (userAgent.contains("MicroMessenger")) {
            return "wx";
        }
        if (userAgent.contains("Android")) {
            return "android";
        }
        if (userAgent.contains("iPhone") || userAgent.contains("iPad")) {
            return "ios";
        }
        return "pc";
    }
}
