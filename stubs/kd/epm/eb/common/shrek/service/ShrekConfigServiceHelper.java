// 替身：Shrek OLAP 服务的连接配置；内存立方体无需配置，返回空配置。
package kd.epm.eb.common.shrek.service;

import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;

public class ShrekConfigServiceHelper {

    public static Properties getDefaultConfig(DynamicObject model) {
        return new Properties();
    }
}
