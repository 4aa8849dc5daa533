/*
 * Exports change-type dimension members to a sheet and defines the matching import template; it
 * adds only an aggregation column and a short-name header on top of the base export. getQfilters
 * narrows the base filters to one view in budget mode. setSelfDataToBook writes the aggregation
 * label, and getImportEntity with getHeaderData describe columns 2 to 4 and the aggregation
 * drop-down.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class ChangeTypeMemberExport extends DimMemberExportBasePlugin {
    /**
     * View id used as a filter only when isBgmd() is true.
     */
    private Long viewId;

    public ChangeTypeMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid,Long viewId) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
        this.viewId = viewId;
    }

    @Override
    protected QFBuilder getQfilters() {
        // Extends the base filter builder in place. Outside budget mode, viewId has no effect on
        // which members are loaded.
        QFBuilder qfilters = super.getQfilters();
        if(isBgmd()){
            qfilters.add("view","=", this.viewId);
        }
        return qfilters;
    }

    @Override
    protected String getSelectField() {
        // Adds the aggregation and short-name fields to the base select list; the leading comma
        // assumes the base list is non-empty.
        return super.getSelectField() + ",aggoprt,simplename";
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object,
                                     Map<String, Integer> numberRowHeadMap) {
        // Only one column follows the base columns, and no custom property columns are written for
        // this dimension.
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, changeAggoprt(object.getString("aggoprt")));

    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        importEntity.setTemplateName(ResManager.loadKDString("变动类型导出数据",
                "ChangeTypeMemberExport_7", "epm-eb-cube", new Object[0]));
        importEntity.setSheetTitle(ResManager.loadKDString("变动类型—导出",
                "ChangeTypeMemberExport_8", "epm-eb-cube", new Object[0]));
        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        // Aggregation choices for column 4, the same index as the "4" header in getHeaderData.
        comboBoxList.put(4, new String[]{
                ResManager.loadKDString("加(+)", "ChangeTypeMemberExport_9", "epm-eb-cube",
                        new Object[0]),
                ResManager.loadKDString("减(-)", "ChangeTypeMemberExport_10", "epm-eb-cube",
                        new Object[0]),
                ResManager.loadKDString("忽略(~)", "ChangeTypeMemberExport_11", "epm-eb-cube",
                        new Object[0])});
        return importEntity;
    }

    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        // Replaces or adds headers "2" to "4" in the base map; column 4 matches the drop-down set
        // in getImportEntity.
        headerData.put("2", new Header(ResManager.loadKDString("简称", "ChangeTypeMemberExport_14", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项", "ChangeTypeMemberExport_15", "epm-eb-cube", new Object[0])));
        headerData.put("3", new Header(ResManager.loadKDString("上级编码", "ChangeTypeMemberExport_16", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认根节点", "ChangeTypeMemberExport_17", "epm-eb-cube", new Object[0])));
        headerData.put("4", new Header(ResManager.loadKDString("聚合算法",
                "ChangeTypeMemberExport_12", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认+",
                        "ChangeTypeMemberExport_13", "epm-eb-cube", new Object[0])));
        return headerData;
    }
}
