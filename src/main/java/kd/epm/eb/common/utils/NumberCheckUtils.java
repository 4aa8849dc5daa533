/*
 * Checks a member code against a character rule and returns a localized message that names the
 * code when the check fails.
 */
package kd.epm.eb.common.utils;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

public class NumberCheckUtils {

    // 只允许字母、数字、下划线、点和中划线（"!" 为长编码分隔符）
    private static final Pattern NUMBER_RULE = Pattern.compile("[A-Za-z0-9_.\\-]+");

    /**
     * 校验成员编码，合法返回 null，否则返回提示
     */
    public static String checkNumberRule(String number) {
        // matches needs the whole code to fit the rule, so an empty code, or one that contains the
        // "!" separator, fails.
        if (NUMBER_RULE.matcher(number).matches()) {
            return null;
        }
        return ResManager.loadResFormat("编码%1只能包含字母、数字、下划线、点和中划线。", "NumberCheckUtils_0", "epm-eb-cube", number);
    }
}
