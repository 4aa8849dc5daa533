/*
 * Holds one template column header: an optional column identifier, a name and a postil. Instances
 * cannot be changed after construction.
 */
package kd.epm.eb.common.utils.fileImport.entity;

/**
 * 模板表头
 */
public class Header {

    // 表头标识
    private String columnNum;

    private String name;

    // 批注
    private String postil;

    public Header(String name, String postil) {
        this.name = name;
        this.postil = postil;
    }

    /**
     * Delegates to the two-argument constructor first. Headers built with that shorter form keep a
     * null column identifier.
     */
    public Header(String columnNum, String name, String postil) {
        this(name, postil);
        this.columnNum = columnNum;
    }

    public String getColumnNum() {
        return columnNum;
    }

    public String getName() {
        return name;
    }

    public String getPostil() {
        return postil;
    }
}
