// 替身：EB 模型的 Shrek OLAP 服务，读模型自身的立方体（见 ShrekOlapServiceHelper）。
package kd.epm.eb.common.shrek.controller;

import java.util.Collections;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Model;

public class EbShrekOlapServiceHelper {

    public static Set<String> getExistDataMember(Model model, String dimNumber, Set<String> numbers) {
        return ShrekOlapServiceHelper.getExistDataMember(model, Collections.emptyList(), dimNumber, numbers);
    }
}
