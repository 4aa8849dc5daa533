/*
 * Project-local name for Apache Commons Lang StringUtils, inheriting all of its static helpers.
 */
package kd.epm.eb.common.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
