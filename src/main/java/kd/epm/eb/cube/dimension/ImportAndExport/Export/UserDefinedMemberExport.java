/*
 * Exports members of a user-defined dimension, skipping analysis-view members. Besides the base
 * columns, it writes aggregation, a data type converted from a code into a label, and one column
 * per custom property. getHeaderData fixes headers 2 to 5 and numbers the custom properties after
 * them, and getImportEntity adds drop-downs for columns 4 and 5. setSelfDataToBook fills cells in
 * that same order, so these three must be kept in step.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

/**
 * 自定义维度成员导出
 */
public class UserDefinedMemberExport extends DimMemberExportBasePlugin {

    public UserDefinedMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    @Override
    protected String getSelectField() {
        // aggoprt and datatype are read in setSelfDataToBook, and the property values are read in
        // exportCustomProperty, so these fields must stay in the select list.
        return super.getSelectField() + ",datatype,propertyentry.propertyvalue,simplename,aggoprt";
    }

    @Override
    protected QFBuilder getQfilters() {
        // Unlike the organization exporter, this one does not filter out offset entries; only
        // analysis-view members are dropped.
        return super.getQfilters().add("membersource", "!=", MemberSourceEnum.ANALYZE_VIEW.getIndex());
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
        // Aggregation and then data type fill the two cells after the caller's, matching headers 4
        // and 5. Custom properties follow from the next cell.
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, changeAggoprt(object.getString("aggoprt")));
        XSSFCell cell4 = row.createCell(cellNum++);
        setCellValue(cell4, changeDataType(object.getString("datatype")));

        exportCustomProperty(row, cellNum, object);
    }

    /**
     * Codes 0 to 5 map to default, currency, number, text, date and ratio. Any other value,
     * including null, falls through to the enum label; for example, "6" gives enum.
     */
    private String changeDataType(String value) {
        if("0".equals(value)){
            return ResManager.loadKDString("默认", "UserDefinedMemberExport_0", "epm-eb-cube", new Object[0]);
        }else if("1".equals(value)){
            return ResManager.loadKDString("货币", "UserDefinedMemberExport_1", "epm-eb-cube", new Object[0]);
        }else if("2".equals(value)){
            return ResManager.loadKDString("数值", "UserDefinedMemberExport_2", "epm-eb-cube", new Object[0]);
        }else if("3".equals(value)){
            return ResManager.loadKDString("文本", "UserDefinedMemberExport_3", "epm-eb-cube", new Object[0]);
        }else if("4".equals(value)){
            return ResManager.loadKDString("日期", "UserDefinedMemberExport_4", "epm-eb-cube", new Object[0]);
        }else if("5".equals(value)){
            return ResManager.loadKDString("比例", "UserDefinedMemberExport_5", "epm-eb-cube", new Object[0]);
        }

        return ResManager.loadKDString("枚举", "UserDefinedMemberExport_6", "epm-eb-cube", new Object[0]);
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        // loadResFormat puts the dimension name into %s, so each user-defined dimension gets its
        // own template name and sheet title.
        importEntity.setTemplateName(
                ResManager.loadResFormat("%s导出数据", "UserDefinedMemberExport_7", "epm-eb-cube", new Object[]{getDimensionName()}));
        importEntity.setSheetTitle(ResManager.loadResFormat("%s—导出", "UserDefinedMemberExport_8",
                "epm-eb-cube", new Object[]{getDimensionName()}));
        importEntity.setSheetNotes(ResManager.loadKDString(
                "请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码、上级编码，不填默认不更新。",
                "UserDefinedMemberExport_9", "epm-eb-cube", new Object[0]));

        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        comboBoxList.put(4, new String[]{ResManager.loadKDString("加(+)", "AccountMemberExport_11", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("减(-)", "AccountMemberExport_12", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("忽略(~)", "AccountMemberExport_13", "epm-eb-cube", new Object[0])});
        // The seven data type options follow the same order as changeDataType, so the exported
        // label is always one of the drop-down choices.
        comboBoxList.put(5, new String[]{ResManager.loadKDString("默认", "UserDefinedMemberExport_0", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("货币", "UserDefinedMemberExport_1", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("数值", "UserDefinedMemberExport_2", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("文本", "UserDefinedMemberExport_3", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("日期", "UserDefinedMemberExport_4", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("比例", "UserDefinedMemberExport_5", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("枚举", "UserDefinedMemberExport_6", "epm-eb-cube", new Object[0])});
        return importEntity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        headerData.put("2", new Header(ResManager.loadKDString("简称", "UserDefinedMemberExport_15", "epm-eb-cube", new Object[0]), ResManager.loadKDString("非必填项", "UserDefinedMemberExport_17", "epm-eb-cube", new Object[0])));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "UserDefinedMemberExport_16", "epm-eb-cube", new Object[0]), ResManager.loadKDString("非必填项，默认根节点", "UserDefinedMemberExport_18", "epm-eb-cube", new Object[0])));
        headerData.put("4",new Header(ResManager.loadKDString("聚合算法", "EntityMemberExport_13", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认加(+)", "EntityMemberExport_14", "epm-eb-cube", new Object[0])));
        headerData.put("5", new Header(ResManager.loadKDString("数据类型", "UserDefinedMemberExport_10", "epm-eb-cube", new Object[0]), ResManager.loadKDString("非必填项，默认为默认", "UserDefinedMemberExport_11", "epm-eb-cube", new Object[0])));
        customProperties = getCustomProperties();
        // Custom property headers start at the map size. With keys 0 to 5 present, that is 6, and
        // each property takes the next key in the map's iteration order.
        int i = headerData.size();
        for(Map.Entry<String, CustomProperty> entry : customProperties.entrySet()){
            CustomProperty property = entry.getValue();
            headerData.put(String.valueOf(i), new Header(property.getName(), ResManager.loadKDString("非必填项，默认为空。请填写相应的属性值编码", "UserDefinedMemberExport_12", "epm-eb-cube", new Object[0])));
            i++;
        }
        return headerData;
    }
}
