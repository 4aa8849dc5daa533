/*
 * Exports organization dimension members to an XLSX sheet, leaving out offset entries and
 * analysis-view members. getSelectField and getQfilters shape the member query. getHeaderData and
 * getAfterHeaderData lay out the column headers and their notes, and setSelfDataToBook fills each
 * row's cells to match that layout. A flag saying whether the model is a new EB model is looked up
 * once and cached. It decides whether the intercompany organization type column exists, and the
 * header, the drop-down list and the row writer all check it, so they must change together.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.utils.DateTimeUtils;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class EntityMemberExport extends DimMemberExportBasePlugin {

    /**
     * Cache for the new-model check: it is null until isNewEbModel() first runs, then holds the
     * answer for the life of this exporter.
     */
    private Boolean isNewEbModel = null;

    public EntityMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    //排除抵销实体和分析视图成员
    @Override
    protected QFBuilder getQfilters() {
        QFBuilder qfilters = super.getQfilters();
        qfilters.add("isoffsetentry", "=", "0");
        qfilters.add("membersource", "!=", MemberSourceEnum.ANALYZE_VIEW.getIndex());
        return qfilters;
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
        // Aggregation goes into the first cell the caller left free, and the intercompany type
        // follows only for old models. Skipping that cell in new models moves the custom
        // properties one column left, which matches getHeaderData leaving out header 5.
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, changeAggoprt(object.getString("aggoprt")));
        if (!isNewEbModel()) {
            XSSFCell cell4 = row.createCell(cellNum++);
            setCellValue(cell4, changeOrgCata(object));
        }
        // Custom property values start at the current cellNum. The cells after them are not placed
        // from cellNum but from header keys looked up in numberRowHeadMap.
        exportCustomProperty(row, cellNum, object);
        // rowIndex is a column index. The four audit cells go into consecutive columns starting at
        // the creator.name header, which relies on getHeaderData adding creator, create time,
        // modifier and modify time in that order.
        Integer creatorRow = numberRowHeadMap.get("creator.name");
        if(creatorRow != null){
            int rowIndex = creatorRow;
            XSSFCell _cell = row.createCell(rowIndex++);
            setCellValue(_cell, object.getString("creator.name"));
            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, DateTimeUtils.format(DateTimeUtils.parse(object.getDate("createtime")), DateTimeUtils.DEFAULT_FORMAT));
            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, object.getString("modifier.name"));
            _cell = row.createCell(rowIndex++);
            setCellValue(_cell, DateTimeUtils.format(DateTimeUtils.parse(object.getDate("modifytime")), DateTimeUtils.DEFAULT_FORMAT));
        }
        // Description goes into whatever column getAfterHeaderData gave it; when the map has no
        // such key, the cell is skipped.
        Integer descriptionRow = numberRowHeadMap.get("description");
        if (descriptionRow != null) {
            XSSFCell _cell = row.createCell(descriptionRow);
            setCellValue(_cell, object.getString("description"));
        }
    }

    @Override
    protected String getSelectField() {
        // Each added field is read by setSelfDataToBook, changeOrgCata or exportCustomProperty, so
        // this list must stay in step with those readers.
        return super.getSelectField() + ",isinnerorg,isouterorg,propertyentry.propertyvalue,simplename,aggoprt"
                +",creator.id,creator.name,createtime,modifier.id,modifier.name,modifytime,description";
    }

    /**
     * The inner flag wins over the outer one: a member flagged as both gets the internal label,
     * and one with neither flag gets the none label, so the cell is never blank.
     */
    private String changeOrgCata(DynamicObject object) {
        boolean isinnerorg = object.getBoolean("isinnerorg");
        boolean isouterorg = object.getBoolean("isouterorg");
        if(isinnerorg) return ResManager.loadKDString("内部往来组织", "EntityMemberExport_0", "epm-eb-cube", new Object[0]);
        else if(isouterorg) return ResManager.loadKDString("外部往来组织", "EntityMemberExport_1", "epm-eb-cube", new Object[0]);
        return ResManager.loadKDString("无", "EntityMemberExport_2", "epm-eb-cube", new Object[0]);
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        importEntity.setTemplateName(ResManager.loadKDString("组织导出数据", "EntityMemberExport_3", "epm-eb-cube", new Object[0]));
        importEntity.setSheetTitle(ResManager.loadKDString("组织—导出", "EntityMemberExport_4", "epm-eb-cube", new Object[0]));
        importEntity.setSheetNotes(ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码、名称、上级编码，不填默认不更新。", "EntityMemberExport_5", "epm-eb-cube", new Object[0]));

        // Column 4 gets the aggregation choices as a drop-down, reusing the account exporter's
        // resource keys. Column 5 gets the three intercompany types only when header 5 exists,
        // that is, for old models.
        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        comboBoxList.put(4, new String[]{ResManager.loadKDString("加(+)", "AccountMemberExport_11", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("减(-)", "AccountMemberExport_12", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("忽略(~)", "AccountMemberExport_13", "epm-eb-cube", new Object[0])});

        if(!isNewEbModel()){
            comboBoxList.put(5, new String []{
                    ResManager.loadKDString("内部往来组织", "EntityMemberExport_0", "epm-eb-cube", new Object[0]),
                    ResManager.loadKDString("外部往来组织", "EntityMemberExport_1", "epm-eb-cube", new Object[0]),
                    ResManager.loadKDString("无", "EntityMemberExport_2", "epm-eb-cube", new Object[0])
            });
        }

        return importEntity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        headerData.put("2", new Header(ResManager.loadKDString("简称", "EntityMemberExport_9", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项", "EntityMemberExport_10", "epm-eb-cube", new Object[0])));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "EntityMemberExport_11", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认根节点", "EntityMemberExport_12", "epm-eb-cube", new Object[0])));
        headerData.put("4",new Header(ResManager.loadKDString("聚合算法", "EntityMemberExport_13", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认加(+)", "EntityMemberExport_14", "epm-eb-cube", new Object[0])));
        if(!isNewEbModel()){
            headerData.put("5", new Header(ResManager.loadKDString("往来组织类型", "EntityMemberExport_6", "epm-eb-cube", new Object[0]),
                    ResManager.loadKDString("非必填项，默认无", "EntityMemberExport_7", "epm-eb-cube", new Object[0])));
        }
        customProperties = getCustomProperties();
        // The next free column is taken to be the map size, which assumes the keys so far run from
        // 0 to size-1. Example: if the base supplies columns 0 and 1, an old model fills up to 5,
        // so the first custom property lands at 6; a new model has no 5 and starts there.
        int i = headerData.size();
        for(Map.Entry<String, CustomProperty> entry : customProperties.entrySet()){
            CustomProperty property = entry.getValue();
            headerData.put(String.valueOf(i++), new Header(property.getName(), ResManager.loadKDString("非必填项，默认为空。请填写相应的属性值编码", "EntityMemberExport_8", "epm-eb-cube", new Object[0])));
        }

        // The four audit headers carry a key as their first argument so the row writer can find
        // their column. Their note says they are for viewing only and have no effect on import.
        String postil = ResManager.loadKDString("仅供查看，导入无效", "EntityMemberExport_19", "epm-eb-cube", new Object[0]);
        headerData.put(String.valueOf(i++), new Header("creator.name", ResManager.loadKDString("创建人", "EntityMemberExport_15", "epm-eb-cube", new Object[0]), postil ));
        headerData.put(String.valueOf(i++), new Header("createtime", ResManager.loadKDString("创建时间", "EntityMemberExport_16", "epm-eb-cube", new Object[0]), postil ));
        headerData.put(String.valueOf(i++), new Header("modifier.name", ResManager.loadKDString("最后修改人", "EntityMemberExport_17", "epm-eb-cube", new Object[0]), postil ));
        headerData.put(String.valueOf(i), new Header("modifytime", ResManager.loadKDString("最后修改时间", "EntityMemberExport_18", "epm-eb-cube", new Object[0]), postil ));

        return headerData;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected void getAfterHeaderData(Map<String, Header> headerData) {
        // This runs after the base has added its trailing headers, so description takes the column
        // right after them, again using the map size as the next index.
        super.getAfterHeaderData(headerData);
        headerData.put(String.valueOf(headerData.size()),
                new Header("description",
                        ResManager.loadKDString("说明", "EntityMemberExport_20",
                                "epm-eb-cube", new Object[0]),
                        ResManager.loadKDString("非必填项，默认为空，支持导入",
                                "EntityMemberExport_21", "epm-eb-cube",
                                new Object[0])));
    }

    /**
     * NewEbAppUtil is asked only once per exporter; later calls from the header, drop-down and row
     * code reuse the cached Boolean.
     */
    private boolean isNewEbModel() {
        if(isNewEbModel == null) {
            isNewEbModel = NewEbAppUtil.isNewEbModel(getModelid());
        }
        return isNewEbModel ;
    }

}
