/*
 * Checks the member export of each dimension type by building members directly in an example
 * model, running an export plugin and comparing the rows it writes. Each exportData call returns
 * the address of the written workbook; MemberExample.rows reads it back as one string per row with
 * cells joined by " | ", and the export helper drops the title and hint rows so assertions start
 * at the header. The tests show which members are left out (other datasets or views, analysis-view
 * members, offset members, members not enabled, members the user does not manage) and how coded
 * values appear as text. setUp gives every test its own model number because the stored rows are
 * static and outlive each test.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.example.ExampleModel;
import kd.epm.eb.example.MemberExample;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

public class MemberExportTest {

    /**
     * Static so the count survives JUnit creating a new instance per test, giving EXP1, EXP2 and
     * so on.
     */
    private static int models;

    private ExampleModel demo;

    private DynamicObject user;

    @Before
    public void setUp() {
        demo = new ExampleModel("EXP" + ++models, "bgmd");
        user = demo.user("张三");
    }

    private long dimId(String dimNumber) {
        return demo.dimension(dimNumber).getLong("id");
    }

    // 表头行及以下
    private List<String> export(DimMemberExportBasePlugin export) throws Exception {
        List<String> rows = MemberExample.rows(export.exportData());
        // Row 0 is the title and row 1 the hint, as the account test shows, so the list starts
        // with the header.
        return rows.subList(2, rows.size());
    }

    @Test
    public void accountExportWritesDatasetMembersWithMetricAndProperty() throws Exception {
        // Members are tied to this dataset; 2001 below belongs to DS2 and must be left out.
        DynamicObject dataset = demo.dataset("DS", "Account");
        DynamicObject[] levels = demo.property("Account", "Level", "级别", "L1");
        DynamicObject money = demo.member("Metric", "Metric", "Money");
        // The expected row below shows aggoprt 2 as 减(-), accounttype 50 as 财务类 and drcrdirect 5
        // as 借.
        DynamicObject cash = demo.member("Account", "Account", "1001", "name", "现金", "simplename", "现", "aggoprt", "2",
                "accounttype", "50", "drcrdirect", "5", "dataset", dataset);
        // Money as metric and L1 as Level value fill the 度量 and 级别 cells; the disabled child has
        // neither, so those cells stay empty.
        cash.getDynamicObjectCollection("entryentity").addNew().set("metric", money);
        cash.getDynamicObjectCollection("propertyentry").addNew().set("propertyvalue", levels[0]);
        demo.member("Account", "1001", "100101", "name", "库存现金", "aggoprt", "1", "drcrdirect", "6",
                "dataset", dataset, "disable", true);
        // Belongs to another dataset, so it must not appear in the export.
        demo.member("Account", "Account", "2001", "name", "他集科目", "dataset", demo.dataset("DS2", "Account"));

        // The last argument picks the dataset whose members are exported.
        String url = new AccountMemberExport("epm_accountmembertree", dimId("Account"), "Account", "科目", "bgmd",
                demo.getId(), dataset.getLong("id")).exportData();

        List<String> rows = MemberExample.rows(url);
        // Required columns carry * in the header; the child row follows its parent.
        assertEquals(Arrays.asList("科目—导出", "请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码，不填默认不更新。",
                "*编码 | *名称 | 简称 | 上级编码 | 聚合算法 | 科目类型 | 借贷 | 度量 | 级别 | 启用禁用",
                "1001 | 现金 | 现 | Account | 减(-) | 财务类 | 借 | Money | L1 | 启用",
                "100101 | 库存现金 |  | 1001 | 加(+) | 统计类 | 贷 |  |  | 禁用"), rows);
        // 表头批注与下拉列表
        try (InputStream in = new URL(url).openStream(); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            // Row 2 (zero-based) is the header, so cell (2, 0) is *编码, which carries the 必填项 note.
            XSSFSheet sheet = workbook.getSheetAt(0);
            assertEquals("必填项", sheet.getCellComment(new CellAddress(2, 0)).getString().getString());
            // Picks the validation whose first range starts at column 4, the 聚合算法 column.
            DataValidation aggoprt = sheet.getDataValidations().stream()
                    .filter(v -> v.getRegions().getCellRangeAddress(0).getFirstColumn() == 4).findFirst().get();
            // The drop-down applies from row 3, the first member row.
            assertEquals(3, aggoprt.getRegions().getCellRangeAddress(0).getFirstRow());
            assertEquals(Arrays.asList("加(+)", "减(-)", "忽略(~)"),
                    Arrays.asList(aggoprt.getValidationConstraint().getExplicitListValues()));
        }
    }

    @Test
    public void changeTypeExportWritesViewMembersUnderTheirHeaders() throws Exception {
        // The export below is given 7, so CT01 and its child appear.
        demo.member("ChangeType", "ChangeType", "CT01", "name", "期初", "simplename", "初", "aggoprt", "1", "view", 7L);
        demo.member("ChangeType", "CT01", "CT0101", "name", "本期", "aggoprt", "2", "view", 7L);
        // Carries 8, so it is expected to be left out.
        demo.member("ChangeType", "ChangeType", "CT02", "name", "他视图", "view", 8L);

        assertEquals(Arrays.asList("*编码 | *名称 | 简称 | 上级编码 | 聚合算法 | 启用禁用",
                "CT01 | 期初 | 初 | ChangeType | 加(+) | 启用",
                "CT0101 | 本期 |  | CT01 | 减(-) | 启用"),
                export(new ChangeTypeMemberExport("epm_changetypemembertree", dimId("ChangeType"), "ChangeType",
                        "变动类型", "bgmd", demo.getId(), 7L)));
    }

    @Test
    public void entityExportWritesTreeWithOrgTypePropertiesAndAudit() throws Exception {
        DynamicObject[] regions = demo.property("Entity", "Region", "区域", "East");
        // GregorianCalendar counts months from zero, so month 2 prints as 03 in the expected text.
        Date created = new GregorianCalendar(2026, 2, 1, 8, 0).getTime();
        Date modified = new GregorianCalendar(2026, 2, 2, 9, 30).getTime();
        // creator holds the user row and modifier only its id; both must print the user's name.
        DynamicObject east = demo.member("Entity", "Entity", "E01", "name", "华东", "simplename", "东", "aggoprt", "1",
                "isouterorg", true, "creator", user, "createtime", created, "modifier", user.getLong("id"),
                "modifytime", modified, "description", "华东区");
        east.getDynamicObjectCollection("propertyentry").addNew().set("propertyvalue", regions[0].getLong("id"));
        // isinnerorg given as the string 1 still reads as 内部往来组织.
        demo.member("Entity", "E01", "E0101", "name", "上海", "isinnerorg", "1");
        // dseq 0 puts E02 ahead of E01 at the same level, as the expected order shows.
        demo.member("Entity", "Entity", "E02", "name", "华南", "dseq", 0);
        // This offset member and the analysis-view member below are expected to be left out.
        demo.member("Entity", "Entity", "E03offsetentry", "isoffsetentry", true);
        demo.member("Entity", "Entity", "V01", "membersource", MemberSourceEnum.ANALYZE_VIEW.getIndex());

        // Members without aggoprt show 忽略(~), and without audit fields those cells stay empty.
        assertEquals(Arrays.asList(
                "*编码 | *名称 | 简称 | 上级编码 | 聚合算法 | 往来组织类型 | 区域 | 创建人 | 创建时间 | 最后修改人 | 最后修改时间 | 启用禁用 | 说明",
                "E02 | 华南 |  | Entity | 忽略(~) | 无 |  |  |  |  |  | 启用 | ",
                "E01 | 华东 | 东 | Entity | 加(+) | 外部往来组织 | East | 张三 | 2026-03-01 08:00:00 | 张三 | 2026-03-02 09:30:00 | 启用 | 华东区",
                "E0101 | 上海 |  | E01 | 忽略(~) | 内部往来组织 |  |  |  |  |  | 启用 | "),
                export(new EntityMemberExport("epm_entitymembertree", dimId("Entity"), "Entity", "组织", "bgmd",
                        demo.getId())));
    }

    @Test
    public void internalCompanyExportWritesEnabledMembersUnderIcoEntity() throws Exception {
        // enable true and the string 1 both count as enabled; IC03 has no enable flag and is left
        // out, while IC02 prints 禁用 because of its disable flag.
        demo.member("InternalCompany", "ICOEntity", "IC01", "name", "客户甲", "enable", true);
        demo.member("InternalCompany", "ICOEntity", "IC02", "name", "客户乙", "enable", "1", "disable", true);
        demo.member("InternalCompany", "ICOEntity", "IC03", "name", "停用");

        assertEquals(Arrays.asList("*编码 | *名称 | 上级编码 | 启用禁用",
                "IC01 | 客户甲 | ICOEntity | 启用",
                "IC02 | 客户乙 | ICOEntity | 禁用"),
                export(new InternalCompanyMemberExport("epm_icmembertree", dimId("InternalCompany"), "InternalCompany",
                        "往来组织", "bgmd", demo.getId())));
    }

    @Test
    public void userDefinedExportWritesDataTypeAndProperties() throws Exception {
        DynamicObject[] colors = demo.property("Product", "Color", "颜色", "Red");
        // datatype 3 shows as 文本, and the Color property adds a 颜色 column after it.
        DynamicObject p01 = demo.member("Product", "Product", "P01", "name", "产品甲", "aggoprt", "1", "datatype", "3");
        p01.getDynamicObjectCollection("propertyentry").addNew().set("propertyvalue", colors[0]);
        // Analysis-view members are left out, so only P01 appears.
        demo.member("Product", "Product", "V01", "membersource", MemberSourceEnum.ANALYZE_VIEW.getIndex());

        assertEquals(Arrays.asList("*编码 | *名称 | 简称 | 上级编码 | 聚合算法 | 数据类型 | 颜色",
                "P01 | 产品甲 |  | Product | 加(+) | 文本 | Red"),
                export(new UserDefinedMemberExport("epm_userdefinedmembertree", dimId("Product"), "Product", "产品",
                        "bgmd", demo.getId())));
    }

    @Test
    public void baseExportWritesEachCellUnderItsHeader() throws Exception {
        demo.member("ChangeType", "ChangeType", "CT01", "name", "期初", "simplename", "初");

        // The base plugin writes only the common columns, without 聚合算法.
        assertEquals(Arrays.asList("*编码 | *名称 | 简称 | 上级编码 | 启用禁用", "CT01 | 期初 | 初 | ChangeType | 启用"),
                export(new DimMemberExportBasePlugin("epm_changetypemembertree", dimId("ChangeType"), "ChangeType",
                        "变动类型", "eb", demo.getId())));
    }

    @Test
    public void nothingToExportIsRefused() {
        // 只有预置根成员
        assertEquals("没有可导出的数据。", assertThrows(KDBizException.class,
                () -> new ChangeTypeMemberExport("epm_changetypemembertree", dimId("ChangeType"), "ChangeType",
                        "变动类型", "eb", demo.getId(), null).exportData()).getMessage());
        // 外部往来组织下没有启用成员
        demo.member("InternalCompany", "ICOEntity", "IC01");
        // IC01 exists but is not enabled, so the internal company export has nothing and gives its
        // own message.
        assertEquals("往来组织维度的外部往来组织下没有可导出的数据。", assertThrows(KDBizException.class,
                () -> new InternalCompanyMemberExport("epm_icmembertree", dimId("InternalCompany"), "InternalCompany",
                        "往来组织", "eb", demo.getId()).exportData()).getMessage());
    }

    @Test
    public void onlyMembersTheUserManagesAreExported() throws Exception {
        demo.member("Entity", "Entity", "E01", "name", "华东");
        DynamicObject south = demo.member("Entity", "Entity", "E02", "name", "华南");
        // MANAGER permission on E02 alone; E01, with none, is expected to be left out.
        ExampleModel.save("eb_dimmembperm", "model", demo.model, "dimension", "Entity", "user", user, "member", south,
                "permtype", "MANAGER");

        List<String> rows = export(new EntityMemberExport("epm_entitymembertree", dimId("Entity"), "Entity", "组织",
                "eb", demo.getId()));
        // subList(1) skips the header; with no property defined in this model there is no 区域 cell,
        // so the row has 12 cells against 13 in the entity test above.
        assertEquals(Arrays.asList("E02 | 华南 |  | Entity | 忽略(~) | 无 |  |  |  |  | 启用 | "), rows.subList(1, rows.size()));
    }
}
