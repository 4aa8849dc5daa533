/*
 * Builds an Excel import template from an ImportEntity. It writes a title row and a notes row,
 * then a grey header row in which each cell carries a comment with the entry requirements. It also
 * adds drop-down lists on chosen columns. Header map keys are column indexes written as strings,
 * and combo-box keys are column indexes. Each drop-down covers from the first data row to the last
 * row an .xlsx sheet allows. The workbook is returned unsaved for the caller to write out.
 */
package kd.epm.eb.common.utils.fileImport;

import java.util.Map;

import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 按导入模板信息生成 Excel 模板：第 0 行标题，第 1 行说明，第 2 行表头，数据自第 3 行起
 */
public class FileImportUtils {

    private final ImportEntity importEntity;

    private FileImportUtils(ImportEntity importEntity) {
        this.importEntity = importEntity;
    }

    public static FileImportUtils getInstance(ImportEntity importEntity) {
        return new FileImportUtils(importEntity);
    }

    public XSSFWorkbook createImportTemplate() {
        XSSFWorkbook workbook = new XSSFWorkbook();
        // createSafeSheetName replaces characters Excel forbids in sheet names and shortens titles
        // that are too long, while the full title still goes into cell A1.
        XSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(importEntity.getSheetTitle()));
        sheet.createRow(0).createCell(0).setCellValue(importEntity.getSheetTitle());
        sheet.createRow(1).createCell(0).setCellValue(importEntity.getSheetNotes());

        // 灰色表头，批注为录入要求
        XSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        CreationHelper factory = workbook.getCreationHelper();
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        XSSFRow headerRow = sheet.createRow(2);
        for (Map.Entry<String, Header> entry : importEntity.getSheetHeaderMap().entrySet()) {
            // Header keys must be numeric strings: "2" puts the header in column C, and a
            // non-numeric key throws NumberFormatException.
            int column = Integer.parseInt(entry.getKey());
            XSSFCell cell = headerRow.createCell(column);
            cell.setCellValue(entry.getValue().getName());
            cell.setCellStyle(headerStyle);
            // The comment box runs from the header column to three columns to its right and from
            // row 2 to row 6; for column 1, that is columns 1 to 4.
            ClientAnchor anchor = factory.createClientAnchor();
            anchor.setCol1(column);
            anchor.setCol2(column + 3);
            anchor.setRow1(2);
            anchor.setRow2(6);
            Comment comment = drawing.createCellComment(anchor);
            comment.setString(factory.createRichTextString(entry.getValue().getPostil()));
            cell.setCellComment(comment);
        }

        // 下拉列表
        DataValidationHelper helper = sheet.getDataValidationHelper();
        // Last row index of an .xlsx sheet, so each list applies to the whole column below the
        // header.
        int lastRow = SpreadsheetVersion.EXCEL2007.getLastRowIndex();
        for (Map.Entry<Integer, String[]> entry : importEntity.getComboBoxList().entrySet()) {
            // Covers rows 3 to the last row in the single column given by the key.
            CellRangeAddressList range = new CellRangeAddressList(3, lastRow, entry.getKey(), entry.getKey());
            // An explicit list stores the allowed values directly in the validation, with no
            // reference to other cells.
            sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(entry.getValue()), range));
        }
        return workbook;
    }
}
