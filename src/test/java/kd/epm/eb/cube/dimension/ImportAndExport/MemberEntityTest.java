/*
 * Checks that MemberEntity.updateChildren recomputes long numbers and levels for every descendant
 * from the root's own values.
 */
package kd.epm.eb.cube.dimension.ImportAndExport;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class MemberEntityTest {

    private static MemberEntity member(long id, String number, MemberEntity... children) {
        MemberEntity member = new MemberEntity();
        member.setId(id);
        member.setNumber(number);
        member.getChildren().addAll(Arrays.asList(children));
        return member;
    }

    @Test
    public void updateChildrenRecomputesTheWholeSubtree() {
        MemberEntity leaf = member(3L, "C");
        MemberEntity child = member(2L, "B", leaf);
        MemberEntity root = member(1L, "A", child);
        root.setLongnumber("X!A");
        root.setLevel(2);

        root.updateChildren();

        // Each step down appends "!" and the number and adds one level: X!A at level 2 gives X!A!B
        // at 3 and X!A!B!C at 4; the map is keyed by id and holds no entry for the root.
        assertEquals(ImmutableMap.of(2L, ImmutableMap.of("longnumber", "X!A!B", "level", 3),
                3L, ImmutableMap.of("longnumber", "X!A!B!C", "level", 4)), root.getChildrenProp());
    }
}
