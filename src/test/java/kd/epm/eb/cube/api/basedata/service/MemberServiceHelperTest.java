/*
 * Drives the member API end to end against an in-memory example model: each test builds members
 * through ExampleModel, calls MemberServiceHelper, then reads saved rows back with demo.find and
 * checks tree fields, name history, permissions and the organization export. setUp runs before
 * every test and creates a model with a fresh number plus a user made with add and update, so rows
 * left in the static store by earlier tests never collide with a test's own. Refusals are checked
 * by the exact KDBizException message, so any change of wording in the service breaks them.
 */
package kd.epm.eb.cube.api.basedata.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.cube.api.basedata.entity.member.Entity;
import kd.epm.eb.cube.api.basedata.entity.member.InternalCompany;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.EntityMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.InternalCompanyMemberExport;
import kd.epm.eb.example.ExampleModel;
import kd.epm.eb.example.MemberExample;

import org.junit.Before;
import org.junit.Test;

public class MemberServiceHelperTest {

    /**
     * Static so the count survives JUnit creating a new instance for every test.
     */
    private static int models;

    private final MemberServiceHelper api = MemberServiceHelper.getInstance();

    private String modelNumber;

    private ExampleModel demo;

    private DynamicObject user;

    @Before
    public void setUp() {
        // Pre-increment, so the first test to run uses API1, the next API2.
        modelNumber = "API" + ++models;
        demo = new ExampleModel(modelNumber, "eb");
        user = demo.user("李四", "add", "update");
    }

    /**
     * Every member built here gets East as its property value; a null parentNumber is expected to
     * place it under the root Entity, as the first test checks.
     */
    private static Entity entity(String number, String name, String parentNumber) {
        return MemberExample.entity(number, name, parentNumber, "East");
    }

    // 组织导出中表头以下各行的前四列
    private List<String> exportedEntities() throws Exception {
        // exportData returns the address of the written workbook, which MemberExample.rows reads
        // back as one string per row with cells joined by " | ".
        List<String> rows = MemberExample.rows(new EntityMemberExport("epm_entitymembertree",
                demo.dimension("Entity").getLong("id"), "Entity", "组织", "eb", demo.getId()).exportData());
        // The first three rows are title, hint and header (see the account test in
        // MemberExportTest), so only member rows remain.
        rows = rows.subList(3, rows.size());
        // split takes a regex, hence the escaped bar; keeping cells 0 to 3 turns "E01 | 华东 |  |
        // Entity | 忽略(~) | …" into "E01 | 华东 |  | Entity", that is code, name, empty short name
        // and parent.
        rows.replaceAll(row -> String.join(" | ", Arrays.asList(row.split(" \\| ")).subList(0, 4)));
        return rows;
    }

    @Test
    public void addEntityMembersSavesThemUnderTheirParents() throws Exception {
        // Defines Region with the single value East; regions[0] is that value's row, checked later
        // on E0101.
        DynamicObject[] regions = demo.property("Entity", "Region", "区域", "East");
        DynamicObject root = demo.find("Entity", "Entity");
        demo.member("Entity", "Entity", "E01", "name", "华东");
        demo.member("Entity", "Entity", "E02", "name", "华南");

        // E03 has no parent and joins E01 and E02 under the root; E0101 goes under E01.
        api.addEntityMembersApi(modelNumber, false, Arrays.asList(entity("E03", "华中", null), entity("E0101", "上海", "E01")));

        DynamicObject e03 = demo.find("Entity", "E03");
        // Two members already sit under the root, so E03 is expected third (dseq 3), one level
        // below the root, with the root number and its own joined by "!".
        assertEquals(Arrays.asList(root.getLong("id"), 3L, 2L, "Entity!E03"), Arrays.asList(e03.getLong("parent"),
                e03.getLong("dseq"), e03.getLong("level"), e03.getString("longnumber")));
        DynamicObject shanghai = demo.find("Entity", "E0101");
        // E0101 is the first child of E01, hence dseq 1, one level deeper than E03.
        assertEquals(Arrays.asList(1L, 3L, "Entity!E01!E0101"), Arrays.asList(shanghai.getLong("dseq"),
                shanghai.getLong("level"), shanghai.getString("longnumber")));
        // The creator is expected to be the user made in setUp, and the currency to default to
        // CNY.
        assertEquals(user.getString("name"), shanghai.getString("creator.name"));
        assertEquals("CNY", shanghai.getString("currency.number"));
        assertEquals(regions[0].getLong("id"), shanghai.getDynamicObjectCollection("propertyentry").get(0).getLong("propertyvalue"));
        DynamicObjectCollection names = shanghai.getDynamicObjectCollection("namechangerds");
        assertEquals(1, names.size());
        // A new member gets one name record, effective from the model's begin date.
        assertEquals(demo.model.getDate("begindate"), names.get(0).getDate("nameeffdate"));
        assertEquals("上海", names.get(0).getString("namerds"));
        // Adding a child is expected to clear the parent's leaf flag.
        assertFalse(demo.find("Entity", "E01").getBoolean("isleaf"));

        // The model cache read right after the call must already know E03 under the saved id.
        assertEquals(e03.getLong("id"), (long) ModelCacheContext.getOrCreate(demo.getId()).getMember("Entity", "E03").getId());
        // Export lists members in tree order: E0101 follows its parent E01, ahead of E02.
        assertEquals(Arrays.asList("E01 | 华东 |  | Entity", "E0101 | 上海 |  | E01", "E02 | 华南 |  | Entity",
                "E03 | 华中 |  | Entity"), exportedEntities());
    }

    @Test
    public void updateEntityMemberRenamesWithNameHistory() throws Exception {
        // Two Region values, so regions[1] is South, the value the update switches to.
        DynamicObject[] regions = demo.property("Entity", "Region", "区域", "East", "South");
        api.addEntityMembersApi(modelNumber, false, Collections.singletonList(entity("E01", "华东", null)));
        // An internal company member with the same number; the rename is expected to reach it too,
        // as checked below.
        demo.member("InternalCompany", "ICOEntity", "E01", "name", "华东");

        // The number E01 picks the member to update; the name and the property value change.
        Entity update = MemberExample.entity("E01", "华东区", null, "South");
        update.setDescription("改名");
        api.updateEntityMemberApi(modelNumber, false, update);

        DynamicObject east = demo.find("Entity", "E01");
        assertEquals("改名", east.getString("description"));
        assertEquals(regions[1].getLong("id"), east.getDynamicObjectCollection("propertyentry").get(0).getLong("propertyvalue"));
        DynamicObjectCollection names = east.getDynamicObjectCollection("namechangerds");
        // Renaming keeps the old name as the first record, now with an expiry date, and adds the
        // new name as a second.
        assertEquals(2, names.size());
        assertEquals("华东", names.get(0).getString("namerds"));
        assertNotNull(names.get(0).getDate("nameexpdate"));
        // Next-day midnight in the system zone, the same arithmetic as CalendarHelper.getDayNext;
        // the new name is expected to take effect then, not today.
        Date tomorrow = Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        // seq 2 is the row number the second name record gets in its collection.
        assertEquals(Arrays.asList("华东区", tomorrow, 2), Arrays.asList(names.get(1).getString("namerds"),
                names.get(1).getDate("nameeffdate"), names.get(1).getInt("seq")));
        assertEquals("华东区", demo.find("InternalCompany", "E01").getString("name"));
        assertEquals(Arrays.asList("E01 | 华东区 |  | Entity"), exportedEntities());

        // 未传属性值时保留原属性
        update.setPropertyValues(null);
        // Same update object resent with null property values; South from the first update must
        // stay.
        api.updateEntityMemberApi(modelNumber, false, update);
        assertEquals(regions[1].getLong("id"), demo.find("Entity", "E01").getDynamicObjectCollection("propertyentry")
                .get(0).getLong("propertyvalue"));
    }

    @Test
    public void addInternalCompanyMembersUnderIcoEntity() throws Exception {
        // IC01 already exists, enabled, under ICOEntity, so IC02 is expected second (dseq 2).
        demo.member("InternalCompany", "ICOEntity", "IC01", "name", "客户甲", "enable", true);
        InternalCompany member = new InternalCompany();
        member.setNumber("IC02");
        member.setName("客户乙");

        // Unlike the entity API, this call takes the model id and the dimension number instead of
        // a model number.
        api.addInternalCompanyMembers(demo.getId(), "InternalCompany", Collections.singletonList(member));

        DynamicObject row = demo.find("InternalCompany", "IC02");
        // ICOEntity sits one level below the InternalCompany root, so IC02 lands at level 3.
        assertEquals(Arrays.asList("ICOEntity", 2L, 3L, "InternalCompany!ICOEntity!IC02"), Arrays.asList(
                row.getString("parent.number"), row.getLong("dseq"), row.getLong("level"), row.getString("longnumber")));
        // IC02 was not marked enabled, yet the export, which leaves out members that are not
        // enabled (see MemberExportTest), must list it as 启用, so new API members are expected to
        // be enabled.
        List<String> rows = MemberExample.rows(new InternalCompanyMemberExport("epm_icmembertree",
                demo.dimension("InternalCompany").getLong("id"), "InternalCompany", "往来组织", "eb", demo.getId()).exportData());
        assertEquals(Arrays.asList("IC01 | 客户甲 | ICOEntity | 启用", "IC02 | 客户乙 | ICOEntity | 启用"),
                rows.subList(3, rows.size()));
    }

    /**
     * Runs an add that must fail and compares the message exactly; with no members the list passed
     * is empty.
     */
    private void assertAddRefused(String message, String modelNumber, boolean isBgmd, Entity... members) {
        assertEquals(message, assertThrows(KDBizException.class,
                () -> api.addEntityMembersApi(modelNumber, isBgmd, Arrays.asList(members))).getMessage());
    }

    @Test
    public void addChecksRefuseBadInput() {
        demo.member("Entity", "Entity", "E01", "name", "华东");
        // 51 characters, one over the limit of 50 named in the expected message.
        String longNumber = String.join("", Collections.nCopies(51, "N"));
        // 256 characters, one over the limit of 255 for name and description.
        String longName = String.join("", Collections.nCopies(256, "名"));
        Entity described = entity("X", "名", null);
        // Only the description is too long here; its expected message ends with the member name 名,
        // not the description.
        described.setDescription(longName);

        // Each call is built to break one rule, so the message shows which check reports it.
        assertAddRefused("模型编码不能为空。", "", false, entity("X", "名", null));
        assertAddRefused("模型NOPE不存在。", "NOPE", false, entity("X", "名", null));
        assertAddRefused("成员不能为空。", modelNumber, false);
        assertAddRefused("存在成员编码为空。", modelNumber, false, entity("", "名", null));
        // E01 was created above, so adding it again is refused.
        assertAddRefused("系统中已经存在成员E01", modelNumber, false, entity("E01", "名", null));
        assertAddRefused("编码长度超长，不能大于50。" + longNumber, modelNumber, false, entity(longNumber, "名", null));
        assertAddRefused("存在成员名称为空。", modelNumber, false, entity("X", "", null));
        assertAddRefused("名称长度超长，不能大于255。" + longName, modelNumber, false, entity("X", longName, null));
        assertAddRefused("描述长度超长，不能大于255。名", modelNumber, false, described);
        assertAddRefused("存在编码和上级编码相同。X", modelNumber, false, entity("X", "名", "X"));
        assertAddRefused("编码A B只能包含字母、数字、下划线、点和中划线。", modelNumber, false, entity("A B", "名", null));
        // Refused even as the tail of a longer code.
        assertAddRefused("offsetentry 为组织编码关键字，不能使用。Xoffsetentry", modelNumber, false,
                entity("Xoffsetentry", "名", null));
        // Two members with the same code in one call.
        assertAddRefused("传入的成员存在编码重复。", modelNumber, false, entity("X", "名", null), entity("X", "名", null));
        assertAddRefused("上级NOPE在系统中不存在。NOPE", modelNumber, false, entity("X", "名", "NOPE"));

        // Grants NEW data permission on E01 only, so adding under the root Entity, as the next
        // call does, is refused.
        ExampleModel.save("eb_dimmembperm", "model", demo.model, "dimension", "Entity", "user", user,
                "member", demo.find("Entity", "E01"), "permtype", "NEW");
        assertAddRefused("没有以下上级的新增权限(Entity)", modelNumber, false, entity("X", "名", null));
        // A second user made without the add and update arguments given in setUp, which is why the
        // expected message names the missing add function permission.
        demo.user("王五");
        assertAddRefused("没有eb_dimensionmanagerlist的add功能权限。", modelNumber, false, entity("X", "名", "E01"));
    }

    @Test
    public void leafParentHoldingDataIsRefused() {
        // 无数据集：模型自身的立方体
        api.addEntityMembersApi(modelNumber, false, Collections.singletonList(entity("E01", "华东", null)));
        // Puts data at E01 in the cube keyed by the model id, the one checked when isBgmd is
        // false.
        ShrekOlapServiceHelper.writeData(demo.getId(), "Entity", "E01");
        // E01 is a leaf holding data, so giving it a child is refused.
        assertAddRefused("新增成员的父成员(E01)存在数据，不能新增下级成员。", modelNumber, false, entity("E0101", "上海", "E01"));

        // 数据集的立方体
        DynamicObject dataset = demo.dataset("DS", "Entity");
        api.addEntityMembersApi(modelNumber, true, Collections.singletonList(entity("E02", "华南", null)));
        ShrekOlapServiceHelper.writeData(dataset.getLong("id"), "Entity", "E02");
        assertAddRefused("新增成员的父成员(E02)存在数据，不能新增下级成员。", modelNumber, true, entity("E0201", "广州", "E02"));
    }

    @Test
    public void updateChecksRefuseUnknownAndPresetMembers() {
        // A member marked preset through its membersource index.
        demo.member("Entity", "Entity", "P01", "membersource", MemberSourceEnum.PRESET.getIndex());
        // An unknown number on update gives this English message, unlike the add checks.
        assertEquals("Member.number( NOPE ) doesn't exist.", assertThrows(KDBizException.class,
                () -> api.updateEntityMemberApi(modelNumber, false, entity("NOPE", "名", null))).getMessage());
        // Preset members may not be changed through the API even when they exist.
        assertEquals("不能通过api修改预置成员。P01", assertThrows(KDBizException.class,
                () -> api.updateEntityMemberApi(modelNumber, false, entity("P01", "名", null))).getMessage());
    }
}
