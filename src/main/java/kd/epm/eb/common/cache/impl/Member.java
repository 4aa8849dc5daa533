/*
 * Cached tree node built from one member row, holding its id, code, parent id, sibling order,
 * level, long number, leaf flag and whether it is preset. of turns a list of rows into members and
 * links each member to its parent when that parent is in the same list. getChildrenBySort returns
 * the children ordered by dseq.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;

public class Member extends BaseCache {

    private final long parentId;

    private final int seq;

    private final int level;

    private final String longNumber;

    private final boolean leaf;

    private final boolean preset;

    private final List<Member> children = new ArrayList<>();

    private Member(DynamicObject row) {
        super(row.getLong("id"), row.getString("number"));
        this.parentId = row.getLong("parent");
        this.seq = row.getInt("dseq");
        this.level = row.getInt("level");
        this.longNumber = row.getString("longnumber");
        this.leaf = row.getBoolean("isleaf");
        // preset is true only when membersource equals the PRESET index.
        this.preset = row.getInt("membersource") == MemberSourceEnum.PRESET.getIndex();
    }

    /**
     * 由成员行构造成员，并挂到列表中的上级下
     */
    public static List<Member> of(List<DynamicObject> rows, boolean isAccount) {
        // Keyed by id, so when two rows share an id, the member from the later row replaces the
        // earlier one but keeps the earlier position.
        Map<Long, Member> members = new LinkedHashMap<>(rows.size());
        for (DynamicObject row : rows) {
            members.put(row.getLong("id"), new Member(row));
        }
        for (Member member : members.values()) {
            // A root, or a member whose parent is not in the list, stays in the result but hangs
            // under no one.
            Member parent = members.get(member.parentId);
            if (parent != null) {
                parent.children.add(member);
            }
        }
        // Returns every member in row order, roots and children alike.
        return new ArrayList<>(members.values());
    }

    public int getSeq() {
        return seq;
    }

    public int getLevel() {
        return level;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isPreset() {
        return preset;
    }

    public List<Member> getChildrenBySort() {
        // Sorts a copy, so the stored child list keeps its insertion order; children with equal
        // seq keep their relative order because List.sort is stable.
        List<Member> sorted = new ArrayList<>(children);
        sorted.sort(Comparator.comparingInt(Member::getSeq));
        return sorted;
    }
}
