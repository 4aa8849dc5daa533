/*
 * Runs an end-to-end demo on a bgmd model built through ExampleModel. It seeds root-level members,
 * a Region property with two values, a dataset and a user holding add and update rights. It then
 * calls MemberServiceHelper to add and rename organization members and to add an internal company
 * member. Last, it exports five dimensions. Each export returns a file URL, which print opens,
 * reading the first sheet with Apache POI and echoing every row. The seeding comes first because
 * the api calls refer to the model by code BG001 and to the parent E01 and the Region values
 * created here.
 */
package kd.epm.eb.example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.cube.api.basedata.entity.Property;
import kd.epm.eb.cube.api.basedata.entity.PropertyValue;
import kd.epm.eb.cube.api.basedata.entity.member.Entity;
import kd.epm.eb.cube.api.basedata.entity.member.InternalCompany;
import kd.epm.eb.cube.api.basedata.service.MemberServiceHelper;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.AccountMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.ChangeTypeMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.EntityMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.InternalCompanyMemberExport;
import kd.epm.eb.cube.dimension.ImportAndExport.Export.UserDefinedMemberExport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 示例：建一个预算（bgmd）模型，经 api 新增、改名组织成员并新增往来组织成员，再导出五个维度的成员
 */
public class MemberExample {

    public static void main(String[] args) throws Exception {
        // The model code BG001 is reused as the key of the code-based api calls below, and modelId
        // serves the id-based ones.
        ExampleModel demo = new ExampleModel("BG001", "bgmd");
        long modelId = demo.getId();
        // Sets the current user before any api call.
        demo.user("张三", "add", "update");
        DynamicObject dataset = demo.dataset("DS01", "Entity", "Account", "ChangeType", "Product");
        // A fresh global id, stored as the change-type member's view and passed again as the view
        // argument of its export, so both name the same view.
        long viewId = DBServiceHelper.genGlobalLongId();

        // Creates Region on Entity with the values East at index 0 and South at index 1.
        DynamicObject[] regions = demo.property("Entity", "Region", "区域", "East", "South");
        // E01 is the parent that E0101 is later added under.
        DynamicObject east = demo.member("Entity", "Entity", "E01", "name", "华东公司", "aggoprt", "1");
        east.getDynamicObjectCollection("propertyentry").addNew().set("propertyvalue", regions[0]);
        DynamicObject metric = demo.member("Metric", "Metric", "Money", "name", "金额");
        // The revenue account is tied to this dataset, whose id is passed later to the account
        // export.
        DynamicObject revenue = demo.member("Account", "Account", "6001", "name", "营业收入", "aggoprt", "1",
                "accounttype", "50", "drcrdirect", "6", "dataset", dataset);
        revenue.getDynamicObjectCollection("entryentity").addNew().set("metric", metric);
        demo.member("ChangeType", "ChangeType", "CT01", "name", "期初", "aggoprt", "1", "view", viewId);
        demo.member("Product", "Product", "P01", "name", "产品甲", "aggoprt", "1", "datatype", "2");

        MemberServiceHelper api = MemberServiceHelper.getInstance();
        // Adds E0101 under E01 with Region East, and E02 with no parent number and Region South.
        api.addEntityMembersApi("BG001", true, Arrays.asList(entity("E0101", "上海公司", "E01", "East"),
                entity("E02", "华南公司", null, "South")));
        // Renames E02 by sending the same code with a new name and the same Region value.
        api.updateEntityMemberApi("BG001", true, entity("E02", "华南区域公司", null, "South"));
        InternalCompany customer = new InternalCompany();
        customer.setNumber("IC01");
        customer.setName("外部客户甲");
        // Internal company members are added by model id and dimension code, unlike the
        // organization calls, which take the model code.
        api.addInternalCompanyMembers(modelId, "InternalCompany", Collections.singletonList(customer));

        // Each export takes the member entity, the dimension id, the dimension code, a display
        // name, the report type and the model id; the account export also takes the dataset id,
        // and the change-type export takes the view id.
        print(new AccountMemberExport("epm_accountmembertree", id(demo, "Account"), "Account", "科目", "bgmd", modelId,
                dataset.getLong("id")).exportData());
        print(new ChangeTypeMemberExport("epm_changetypemembertree", id(demo, "ChangeType"), "ChangeType", "变动类型",
                "bgmd", modelId, viewId).exportData());
        print(new EntityMemberExport("epm_entitymembertree", id(demo, "Entity"), "Entity", "组织", "bgmd", modelId)
                .exportData());
        print(new InternalCompanyMemberExport("epm_icmembertree", id(demo, "InternalCompany"), "InternalCompany",
                "往来组织", "bgmd", modelId).exportData());
        print(new UserDefinedMemberExport("epm_userdefinedmembertree", id(demo, "Product"), "Product", "产品", "bgmd",
                modelId).exportData());
    }

    /**
     * Builds the api form of an organization member with one Region value; the property and the
     * value carry only their codes, nothing else.
     */
    public static Entity entity(String number, String name, String parentNumber, String region) {
        Property property = new Property();
        property.setNumber("Region");
        PropertyValue value = new PropertyValue();
        value.setNumber(region);
        value.setProperty(property);
        Entity entity = new Entity();
        entity.setNumber(number);
        entity.setName(name);
        entity.setParentNumber(parentNumber);
        entity.setPropertyValues(Collections.singletonList(value));
        return entity;
    }

    /**
     * Id of the saved dimension row; an unknown code gives a null dimension.
     */
    private static long id(ExampleModel demo, String dimNumber) {
        return demo.dimension(dimNumber).getLong("id");
    }

    /**
     * Prints the URL, each row of the file's first sheet and then a blank line.
     */
    private static void print(String url) throws Exception {
        System.out.println(url);
        rows(url).forEach(System.out::println);
        System.out.println();
    }

    /**
     * 读出导出文件首个 sheet 的各行，单元格以 " | " 相隔
     */
    public static List<String> rows(String url) throws IOException {
        List<String> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // Both the stream and the workbook are closed when reading ends, also when reading fails.
        try (InputStream in = new URL(url).openStream(); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            for (Row row : workbook.getSheetAt(0)) {
                StringJoiner line = new StringJoiner(" | ");
                // getLastCellNum is one past the last cell index, so every column up to it is
                // visited and a missing cell prints as empty, keeping columns aligned; for a row
                // with no cells it is -1, and the row prints as an empty line.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    Cell cell = row.getCell(i);
                    // DataFormatter returns the text as the sheet would display it rather than the
                    // raw stored value.
                    line.add(cell == null ? "" : formatter.formatCellValue(cell));
                }
                rows.add(line.toString());
            }
        }
        return rows;
    }
}
