/*
 * Collects what describes one import template: the sheet's column headers keyed by column
 * identifier, its notes, title and template name, and drop-down options per column index. Callers
 * fill it through the setters. The combo-box map starts empty and is filled through its getter.
 */
package kd.epm.eb.common.utils.fileImport.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 导入模板信息
 */
public class ImportEntity {

    // key 为列号
    private Map<String, Header> sheetHeaderMap;

    private String sheetNotes;

    private String sheetTitle;

    private String templateName;

    // 列号 -> 下拉选项
    private Map<Integer, String[]> comboBoxList = new HashMap<>();

    public Map<String, Header> getSheetHeaderMap() {
        return sheetHeaderMap;
    }

    /**
     * The header map stays null until this is called. The map is stored as given.
     */
    public void setSheetHeaderMap(Map<String, Header> sheetHeaderMap) {
        this.sheetHeaderMap = sheetHeaderMap;
    }

    public String getSheetNotes() {
        return sheetNotes;
    }

    public void setSheetNotes(String sheetNotes) {
        this.sheetNotes = sheetNotes;
    }

    public String getSheetTitle() {
        return sheetTitle;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * There is no setter, so callers add drop-down options by putting entries into this returned
     * map, keyed by column index.
     */
    public Map<Integer, String[]> getComboBoxList() {
        return comboBoxList;
    }
}
