/*
 * Exports the enabled members that sit directly under the ICOEntity node of the intercompany
 * dimension. getExportData finds that node in epm_icmembertree for the current model and
 * dimension, then loads its enabled children in dseq order. It fails with a business error when
 * there are none. writeRow puts number, name and parent number in the first three columns and
 * hands the rest to the inherited setSelfDataToBook. getHeaderData shifts the parent header left
 * so the labels line up with those cells.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class InternalCompanyMemberExport extends DimMemberExportBasePlugin {

    public InternalCompanyMemberExport(String memberKey, long dimensionId, String dimensionNumber, String dimensionName, String appid, long modelid) {
        super(memberKey, dimensionId, dimensionNumber, dimensionName, appid, modelid);
    }

    @Override
    protected DynamicObject[] getExportData() {
        // 获取ICOEntity节点，导出其下的启用成员
        QFilter baseFilter = new QFilter("model","=",getModelid()).and("dimension","=",dimensionId);
        QFilter fNumber = new QFilter("number","=","ICOEntity");
        // Only the node's id is fetched. Children are matched by parent equal to that id, so
        // deeper descendants are not exported.
        DynamicObject  ICOEntity = QueryServiceHelper.queryOne("epm_icmembertree", "id", new QFilter[] {baseFilter,fNumber});
        QFilter qfParent = new QFilter("parent", "=", ICOEntity.getLong("id"));
        QFilter qFilter = new QFilter("enable", "=", "1");
        DynamicObject[] objects = BusinessDataServiceHelper.load(memberKey, getSelectField(),
                new QFilter[]{baseFilter,qfParent,qFilter},"dseq");
        // An empty result stops the export with KDBizException instead of producing a sheet that
        // has headers only.
        if (objects == null || objects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("往来组织维度的外部往来组织下没有可导出的数据。", "DimMemberExportBasePlugin_11", "epm-eb-cube", new Object[0]));
        }
        return objects;

    }

    @Override
    protected void writeRow(int rowIndex, XSSFSheet firstSheet, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
        XSSFRow row = firstSheet.createRow(rowIndex);
        int cellNum = 0;
        // The columns are fixed: 0 is number, 1 is name, 2 is parent number, and setSelfDataToBook
        // carries on from column 3.
        XSSFCell cell0 = row.createCell(cellNum++);
        setCellValue(cell0, object.getString("number"));
        XSSFCell cell1 = row.createCell(cellNum++);
        setCellValue(cell1, object.getString("name"));
        XSSFCell cell3 = row.createCell(cellNum++);
        setCellValue(cell3, object.getString("parent.number"));
        setSelfDataToBook(row, cellNum, object, numberRowHeadMap);
        // The disable cell is written only for dimensions listed in Dimension.DISABLE_DIMS, and
        // only when the header map has a disable column. Its position comes from the map, not from
        // cellNum.
        if(Dimension.DISABLE_DIMS.contains(getDimensionNumber())){
            Integer disableRow = numberRowHeadMap.get("disable");
            if(disableRow != null) {
                XSSFCell cell4 = row.createCell(disableRow);
                setCellValue(cell4, changeDisable(object.getBoolean("disable")));
            }
        }
    }

    @Override
    protected Map<String, Header> getHeaderData() {
        Map<String, Header> headerData = super.getHeaderData();
        // 往来组织不导出简称，上级编码在第 2 列
        headerData.put("2", headerData.remove("3"));
        return headerData;
    }

    @Override
    public ImportEntity getImportEntity() {
        ImportEntity importEntity = super.getImportEntity();
        // Only the names are replaced here; the sheet notes and drop-downs stay as the base builds
        // them.
        importEntity.setTemplateName(ResManager.loadKDString("往来组织导出数据", "InternalCompanyMemberExport_0", "epm-eb-cube",
                new Object[0]));
        importEntity.setSheetTitle(ResManager.loadKDString("往来组织—导出", "InternalCompanyMemberExport_1", "epm-eb-cube",
                new Object[0]));
        return importEntity;
    }
}
