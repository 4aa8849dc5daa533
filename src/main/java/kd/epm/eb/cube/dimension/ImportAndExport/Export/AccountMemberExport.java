/*
 * Exports the members of an account dimension to an Excel sheet and defines the matching import
 * template. getExportData loads the non-preset members of one dimension, using the field list that
 * getSelectField widens. In budget mode (isBgmd) it also limits the load to one dataset. For each
 * member row, setSelfDataToBook fills the account columns after the base columns and turns stored
 * codes into localized labels. getImportEntity and getHeaderData describe the template: headers
 * keyed by column index as a string, drop-down choices for columns 4 to 6, and one trailing header
 * for each custom property.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.utils.AppUtil;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

public class AccountMemberExport extends DimMemberExportBasePlugin {

    /**
     * Dataset id that getExportData adds as a filter only when isBgmd() is true; otherwise it is
     * carried but not read by this class.
     */
    private Long dataSet;
    public AccountMemberExport(String memberKey, Long dimensionId, String dimensionNumber, String dimensionName, String appid, Long modelid,Long dataset) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
        this.dataSet = dataset;
    }

    @Override
    protected DynamicObject[] getExportData() {
        String selectField = getSelectField();
        // Capacity 3 covers the most filters ever added: dimension, non-preset source and the
        // optional dataset.
        List<QFilter> list = new ArrayList<>(3);
        list.add(new QFilter("dimension", "=", dimensionId));
        // Preset members are left out, so only members from any other source reach the sheet.
        list.add(new QFilter("membersource", "!=", MemberSourceEnum.PRESET.getIndex()));
        if(isBgmd()){
            list.add(new QFilter("dataset", "=", dataSet));
        }
        // The load uses the widened select list, and rows come back ordered by the level field.
        return BusinessDataServiceHelper.load(memberKey, selectField, list.toArray(new QFilter[0]), "level");
    }

    @Override
    protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object,
                                     Map<String, Integer> numberRowHeadMap) {
        // Each createCell post-increments cellNum, so the four account cells sit side by side; for
        // example, a start of 4 fills cells 4 to 7 and leaves custom properties to begin at 8, in
        // line with header keys "4" to "7".
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, changeAggoprt(object.getString("aggoprt")));

        XSSFCell cell4 = row.createCell(cellNum++);
        setCellValue(cell4, changeAccountType(object.getString("accounttype")));

        XSSFCell cell5 = row.createCell(cellNum++);
        setCellValue(cell5, changeDrcrdirect(object.getString("drcrdirect")));

        // changeMetric can return an empty string, which still creates an empty cell, so the
        // custom property columns written next keep their positions.
        XSSFCell cell6 = row.createCell(cellNum++);
        setCellValue(cell6, changeMetric(object));

        //自定义属性
        exportCustomProperty(row, cellNum, object);
    }



    @Override
    protected String getSelectField() {
        // Adds the account fields read by setSelfDataToBook and changeMetric to the base list; the
        // leading comma assumes the base result is a non-empty comma-separated list.
        return super.getSelectField() + ",aggoprt,accounttype,drcrdirect,storagetype,entryentity.metric,simplename,propertyentry.propertyvalue";
    }

    /**
     * Only the code "50" gives the financial label; any other value, including null, gives the
     * statistical label, which is also the fallback for unknown codes.
     */
    public String changeAccountType(String value){
        if("50".equals(value)){
            return ResManager.loadKDString("财务类", "AccountMemberExport_0", "epm-eb-cube",
                    new Object[0]);
        }else{
            return ResManager.loadKDString("统计类", "AccountMemberExport_1", "epm-eb-cube",
                    new Object[0]);
        }
    }
    /**
     * "5" maps to debit and "6" to credit; every other value, null included, maps to "none".
     */
    public String changeDrcrdirect(String value){
        if("5".equals(value)){
            return ResManager.loadKDString("借", "AccountMemberExport_2", "epm-eb-cube",
                    new Object[0]);
        }else if("6".equals(value)){
            return ResManager.loadKDString("贷", "AccountMemberExport_3", "epm-eb-cube",
                    new Object[0]);
        }else{
            return ResManager.loadKDString("无", "AccountMemberExport_4", "epm-eb-cube",
                    new Object[0]);
        }
    }
    /**
     * Codes "1", "2" and "3" map to summary, stored and linked value; any other value, including
     * null, falls through to the tag label.
     */
    public String changeStorageType(String value){
        if("1".equals(value)){
            return ResManager.loadKDString("汇总值", "AccountMemberExport_5", "epm-eb-cube",
                    new Object[0]);
        }else if("2".equals(value)){
            return ResManager.loadKDString("存储值", "AccountMemberExport_6", "epm-eb-cube",
                    new Object[0]);
        }else if("3".equals(value)){
            return ResManager.loadKDString("关联值", "AccountMemberExport_7", "epm-eb-cube",
                    new Object[0]);
        }else{
            return ResManager.loadKDString("标签", "AccountMemberExport_8", "epm-eb-cube",
                    new Object[0]);
        }
    }

    /**
     * Builds the metric cell text by joining the metric numbers of the member's entry rows with
     * commas; for example, rows with metrics M1 and M2 give "M1,M2".
     */
    public String changeMetric(DynamicObject object){
        // In an EB app that is not in new-budget mode, metrics are never exported, so the cell is
        // left blank.
        if(AppUtil.isEb(appid) && !isNewBg()){
            return "";
        }
        DynamicObjectCollection metric = object.getDynamicObjectCollection("entryentity");
        List<String> list ;
        // With no entry rows (null or empty), the result is an empty string rather than a join
        // over nothing.
        if(metric == null || metric.size() == 0){
            return "";
        }else {
            list = new ArrayList<>();
        }
        for (DynamicObject dynamicObject : metric) {
            DynamicObject ob = dynamicObject.getDynamicObject("metric");
            // A row with no linked metric stops the whole export with a business exception that
            // names the account number, instead of writing a partial list.
            if(ob == null){
                // 科目%s度量数据存在异常，请重新配置。
                throw new KDBizException(ResManager.loadResFormat("科目%s度量数据存在异常，请重新配置。",
                        "AccountMemberExport_24", "epm-eb-cube", object.getString("number")));
            }
            list.add(ob.getString("number"));
        }
        return String.join(",",list);
    }

    public Long getDataSet() {
        return dataSet;
    }

    public void setDataSet(Long dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * 设置模板信息，下拉选项，指定sheet页名等
     */
    @Override
    public ImportEntity getImportEntity() {
        // Starts from the base template and then overrides the sheet notes, template name and
        // sheet title with account-specific text.
        ImportEntity importEntity = super.getImportEntity();
        importEntity.setSheetNotes(ResManager.loadKDString("请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码，不填默认不更新。",
                "DimMemberExportBasePlugin_5", "epm-eb-cube", new Object[0]));
        importEntity.setTemplateName(ResManager.loadKDString("科目导出数据",
                "AccountMemberExport_9", "epm-eb-cube", new Object[0]));
        importEntity.setSheetTitle(ResManager.loadKDString("科目—导出",
                "AccountMemberExport_10", "epm-eb-cube", new Object[0]));
        // Drop-down choices are keyed by column index and line up with header keys "4", "5" and
        // "6". The account-type and debit/credit choices reuse the same resource keys as
        // changeAccountType and changeDrcrdirect, so exported labels match valid choices on
        // re-import.
        Map<Integer, String[]> comboBoxList = importEntity.getComboBoxList();
        comboBoxList.put(4, new String[]{
                ResManager.loadKDString("加(+)", "AccountMemberExport_11", "epm-eb-cube",
                new Object[0]),
                ResManager.loadKDString("减(-)", "AccountMemberExport_12", "epm-eb-cube",
                new Object[0]),
                ResManager.loadKDString("忽略(~)", "AccountMemberExport_13", "epm-eb-cube",
                new Object[0])});
        comboBoxList.put(5, new String[]{
                ResManager.loadKDString("财务类", "AccountMemberExport_0", "epm-eb-cube",
                        new Object[0]),
                ResManager.loadKDString("统计类", "AccountMemberExport_1", "epm-eb-cube",
                        new Object[0])});
        comboBoxList.put(6, new String[]{
                ResManager.loadKDString("无", "AccountMemberExport_4", "epm-eb-cube",
                        new Object[0]),
                ResManager.loadKDString("借", "AccountMemberExport_2", "epm-eb-cube",
                        new Object[0]),
                ResManager.loadKDString("贷", "AccountMemberExport_3", "epm-eb-cube",
                        new Object[0])});
        return importEntity;
    }
    @Override
    protected Map<String, Header> getHeaderData() {
        // Headers are keyed by column index as a string; putting "2" and "3" replaces any entry
        // the base map already holds under those keys.
        Map<String, Header> headerData = super.getHeaderData();

        headerData.put("2",new Header(ResManager.loadKDString("简称","AccountMemberExport_25", "epm-eb-cube", new Object[0])
                ,ResManager.loadKDString("非必填项","AccountMemberExport_27", "epm-eb-cube", new Object[0])));
        headerData.put("3",new Header(ResManager.loadKDString("上级编码","AccountMemberExport_26", "epm-eb-cube", new Object[0])
                ,ResManager.loadKDString("非必填项，默认根节点","AccountMemberExport_28", "epm-eb-cube", new Object[0])));

        headerData.put("4",new Header(ResManager.loadKDString("聚合算法",
                "AccountMemberExport_14", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认+",
                        "AccountMemberExport_15", "epm-eb-cube", new Object[0])));

        headerData.put("5",new Header(ResManager.loadKDString("科目类型",
                "AccountMemberExport_16", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认财务类",
                        "AccountMemberExport_17", "epm-eb-cube", new Object[0])));
        headerData.put("6",new Header(ResManager.loadKDString("借贷",
                "AccountMemberExport_18", "epm-eb-cube", new Object[0]),
                ResManager.loadKDString("非必填项，默认无",
                        "AccountMemberExport_19", "epm-eb-cube", new Object[0])));
        // The metric header in column 7 is added only in budget mode or for a new EB model.
        if(isBgmd() || NewEbAppUtil.isNewEbModel(getModelid())){
            headerData.put("7",new Header(ResManager.loadKDString("度量",
                    "AccountMemberExport_22", "epm-eb-cube", new Object[0]),
                    ResManager.loadKDString("非必填项，默认随科目类型变化，如若导入多个度量，请用英文逗号(,)隔开",
                            "AccountMemberExport_23", "epm-eb-cube", new Object[0])));
        }


        //自定义属性
        customProperties = getCustomProperties();
        // Custom property headers are numbered from the current map size and stored in the
        // inherited customProperties field. That size is the next free index only when the
        // existing keys run from "0" without gaps; for example, eight entries "0" to "7" put the
        // first property under "8". The column order follows the map's iteration order.
        int i = headerData.size();
        for (Map.Entry<String, CustomProperty> entry: customProperties.entrySet()) {
            CustomProperty property = entry.getValue();
            headerData.put(String.valueOf(i), new Header(property.getName(),
                    ResManager.loadKDString("非必填项，默认为空。请填写相应的属性值编码", "EntityMemberExport_8", "epm-eb-cube", new Object[0])));
            i++;
        }
        return headerData;
    }


}
