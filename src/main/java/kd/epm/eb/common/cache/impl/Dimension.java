/*
 * Cached dimension holding its members keyed by code, in load order. DISABLE_DIMS lists the four
 * system dimensions whose members can be enabled and disabled.
 */
package kd.epm.eb.common.cache.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.enums.SysDimensionEnum;

public class Dimension extends BaseCache {

    // 可启用禁用成员的维度
    public static final Set<String> DISABLE_DIMS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            SysDimensionEnum.Entity.getNumber(), SysDimensionEnum.Account.getNumber(),
            SysDimensionEnum.ChangeType.getNumber(), SysDimensionEnum.InternalCompany.getNumber())));

    private final Map<String, Member> members = new LinkedHashMap<>();

    public Dimension(Long id, String number, List<Member> members) {
        super(id, number);
        // A later member with a duplicate code replaces the earlier one in the map but keeps the
        // earlier position.
        members.forEach(m -> this.members.put(m.getNumber(), m));
    }

    public Member getMember(String number) {
        return members.get(number);
    }

    public List<Member> getMemberByIds(Collection<Long> ids) {
        // Scans every member in load order, so the result follows member order, not the order of
        // ids; ids with no member are skipped.
        return members.values().stream().filter(m -> ids.contains(m.getId())).collect(Collectors.toList());
    }
}
