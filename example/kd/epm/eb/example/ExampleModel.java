/*
 * Builds a sample model and its data for examples and tests by saving rows through the platform's
 * business-data helpers. The constructor saves the model first. For each entry of DIMENSIONS it
 * then saves a dimension row and a preset root member whose code is the dimension code. Last, it
 * adds the preset members ICOEntity and CNY under their roots. The other methods, such as member,
 * property, dataset and user, hang more rows off the saved model and the dimensions kept in an
 * insertion-ordered map, so they only work after the constructor; find looks a member up again by
 * dimension and code.
 */
package kd.epm.eb.example;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 示例与测试的数据：在平台替身的库中建一个模型，含各维度及其预置根成员、ICOEntity、CNY
 */
public class ExampleModel {

    // 维度编码 -> 成员实体
    private static final String[][] DIMENSIONS = { { "Entity", "epm_entitymembertree" },
            { "InternalCompany", "epm_icmembertree" }, { "Account", "epm_accountmembertree" },
            { "ChangeType", "epm_changetypemembertree" }, { "Currency", "epm_currencymembertree" },
            { "Metric", "epm_metricmembertree" }, { "Product", "epm_userdefinedmembertree" } };

    /**
     * The saved model row; the dimension, member, property and dataset rows built here all refer
     * to it through their model field.
     */
    public final DynamicObject model;

    /**
     * Dimension code -> saved dimension row, filled only by the constructor in the order of
     * DIMENSIONS; an unknown code gets null from this map.
     */
    private final Map<String, DynamicObject> dimensions = new LinkedHashMap<>();

    public ExampleModel(String number, String reportType) {
        // The model code doubles as its name, and the report type is stored as given; user later
        // reads it back to pick the permission entity.
        model = save("epm_model", "number", number, "name", number, "reporttype", reportType,
                "begindate", new GregorianCalendar(2026, 0, 1).getTime());
        for (String[] dim : DIMENSIONS) {
            DynamicObject dimension = save("epm_dimension", "number", dim[0], "name", dim[0], "model", model,
                    "membermodel", dim[1]);
            dimensions.put(dim[0], dimension);
            // Root member of the dimension: level 1, dseq 1, long number equal to the dimension
            // code, saved as a preset leaf.
            save(dim[1], "model", model, "dimension", dimension, "number", dim[0], "name", dim[0], "level", 1,
                    "dseq", 1, "longnumber", dim[0], "isleaf", true, "membersource", MemberSourceEnum.PRESET.getIndex());
        }
        // The root is found by a code equal to the dimension code; it has no children yet, so
        // ICOEntity gets dseq 1 and the long number InternalCompany!ICOEntity.
        member("InternalCompany", "InternalCompany", "ICOEntity", "name", "外部往来组织", "membersource",
                MemberSourceEnum.PRESET.getIndex());
        member("Currency", "Currency", "CNY", "name", "人民币", "membersource", MemberSourceEnum.PRESET.getIndex());
    }

    /**
     * Creates a new row of the entity, fills it from alternating field name and value pairs, saves
     * it and returns the same row; for example, save("epm_dimension", "number", "Entity", "model",
     * model) sets two fields.
     */
    public static DynamicObject save(String entityName, Object... fieldValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        set(row, fieldValues);
        SaveServiceHelper.save(new DynamicObject[] { row });
        return row;
    }

    private static void set(DynamicObject row, Object... fieldValues) {
        // Pairs are read two at a time, so fieldValues needs an even length with a String name at
        // each even index; with an odd length, the index i + 1 runs past the array.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    public long getId() {
        return model.getLong("id");
    }

    public DynamicObject dimension(String dimNumber) {
        return dimensions.get(dimNumber);
    }

    public DynamicObject find(String dimNumber, String number) {
        DynamicObject dim = dimensions.get(dimNumber);
        // Loads only the id of the row whose dimension is this dimension and whose code matches,
        // from the member entity named in the dimension's membermodel field.
        return BusinessDataServiceHelper.loadSingle(dim.getString("membermodel"), "id",
                new QFBuilder("dimension", "=", dim).add("number", "=", number).toArray());
    }

    /**
     * 在上级下建末级成员，排在上级已有下级之后
     */
    public DynamicObject member(String dimNumber, String parentNumber, String number, Object... fieldValues) {
        DynamicObject dim = dimensions.get(dimNumber);
        String memberKey = dim.getString("membermodel");
        DynamicObject parent = find(dimNumber, parentNumber);
        // dseq is one past the number of rows already under the parent: with two existing
        // children, the new member gets 3 and sorts last.
        int dseq = BusinessDataServiceHelper.load(memberKey, "id", new QFBuilder("parent", "=", parent).toArray()).length + 1;
        parent.set("isleaf", false);
        // level and longnumber follow the parent: under the root Entity (level 1, long number
        // Entity), code E01 gets level 2 and long number Entity!E01.
        DynamicObject row = save(memberKey, "model", model, "dimension", dim, "parent", parent, "number", number,
                "level", parent.getInt("level") + 1, "dseq", dseq, "longnumber", parent.getString("longnumber") + "!" + number,
                "isleaf", true);
        set(row, fieldValues);
        return row;
    }

    /**
     * 维度的自定义属性，返回其属性值
     */
    public DynamicObject[] property(String dimNumber, String number, String name, String... valueNumbers) {
        // Saves the property on the dimension, then one value row per code, with the code used as
        // the name too; an empty valueNumbers gives an empty array.
        DynamicObject property = save("epm_memberproperty", "number", number, "name", name, "model", model,
                "dimension", dimensions.get(dimNumber));
        DynamicObject[] values = new DynamicObject[valueNumbers.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = save("epm_propertyvalue", "number", valueNumbers[i], "name", valueNumbers[i], "property", property);
        }
        return values;
    }

    /**
     * 包含所给维度的数据集
     */
    public DynamicObject dataset(String number, String... dimNumbers) {
        DynamicObject dataset = save("eb_dataset", "number", number, "name", number, "model", model);
        for (String dimNumber : dimNumbers) {
            // Each listed dimension becomes one dimensionentry row of the dataset; an unknown code
            // adds an entry whose dimension is null.
            dataset.getDynamicObjectCollection("dimensionentry").addNew().set("dimension", dimensions.get(dimNumber));
        }
        return dataset;
    }

    /**
     * 建用户并授维度管理的功能权限（add、update），设为当前用户
     */
    public DynamicObject user(String name, String... permItems) {
        DynamicObject user = save("bos_user", "name", name);
        // The function-permission entity depends on the model's report type: eb uses
        // eb_dimensionmanagerlist, and any other type uses epm_dimensionmanager.
        String entityNum = "eb".equals(model.getString("reporttype")) ? "eb_dimensionmanagerlist" : "epm_dimensionmanager";
        for (String permItem : permItems) {
            save("perm_userfunc", "user", user, "entitynum", entityNum, "permitem", permItem);
        }
        // Makes the new user the request context's current user, so later calls that read the
        // current user see this one.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        return user;
    }
}
