/*
 * Tells whether an app id equals the eb application code; null gives false.
 */
package kd.epm.eb.common.utils;

import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class AppUtil {

    public static boolean isEb(String appid) {
        return ApplicationTypeEnum.EB.getAppnum().equals(appid);
    }
}
