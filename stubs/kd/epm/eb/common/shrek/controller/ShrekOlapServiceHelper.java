// 替身：Shrek OLAP 服务。每个数据集一个立方体（无数据集时用模型自身的立方体），内存中记各维度的成员和有数据的成员。
package kd.epm.eb.common.shrek.controller;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

public class ShrekOlapServiceHelper {

    // 立方体 id（数据集或模型 id）-> 维度编码 -> 成员编码
    private static final Map<Long, Map<String, Set<String>>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Set<String>>> DATA = new ConcurrentHashMap<>();

    public static void addCubeMembers(Model model, List<Dataset> datasets, String dimNumber, List<Member> members,
            Properties config) {
        for (Long cube : cubes(model, datasets)) {
            members.forEach(m -> numbers(MEMBERS, cube, dimNumber).add(m.getNumber()));
        }
    }

    public static Set<String> getExistDataMember(Model model, List<Dataset> datasets, String dimNumber,
            Set<String> numbers) {
        Set<String> exist = new HashSet<>();
        for (Long cube : cubes(model, datasets)) {
            numbers.stream().filter(numbers(DATA, cube, dimNumber)::contains).forEach(exist::add);
        }
        return exist;
    }

    /** 向立方体写入一个成员的数据（示例、测试用）；成员须已在立方体中 */
    public static void writeData(Long cubeId, String dimNumber, String number) {
        if (!numbers(MEMBERS, cubeId, dimNumber).contains(number)) {
            throw new IllegalArgumentException("member " + dimNumber + "." + number + " is not in cube " + cubeId);
        }
        numbers(DATA, cubeId, dimNumber).add(number);
    }

    private static List<Long> cubes(Model model, List<Dataset> datasets) {
        if (datasets == null || datasets.isEmpty()) {
            return Collections.singletonList(model.getId());
        }
        return datasets.stream().map(BaseCache::getId).collect(Collectors.toList());
    }

    private static Set<String> numbers(Map<Long, Map<String, Set<String>>> cubes, Long cube, String dimNumber) {
        return cubes.computeIfAbsent(cube, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(dimNumber, k -> ConcurrentHashMap.newKeySet());
    }
}
