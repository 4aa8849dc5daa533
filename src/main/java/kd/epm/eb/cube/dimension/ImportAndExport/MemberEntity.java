/*
 * Represents one dimension member as a tree node while members are imported. The node holds
 * identity, parent and child links, level, sibling order, sheet row index and a free-form
 * attribute map. updateChildren rewrites every descendant's long number and level from this node
 * downward, and getChildrenProp then collects those values per member id. Parent and child links,
 * and this node's own long number and level, must be set before calling updateChildren, and
 * updateChildren must run before getChildrenProp for the collected values to be current.
 */
package kd.epm.eb.cube.dimension.ImportAndExport;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemberEntity {
    /**
     * 成员ID
     */
    private Long id;
    /**
     * 成员编码
     */
    private String number;
    /**
     * 成员名称
     */
    private String name;
    /**
     * 成员长编码
     */
    private String longnumber;
    /**
     * 父成员编码
     */
    private String parentnumber;
    /**
     * 父成员对象
     */
    private MemberEntity parent;

    /**
     * 成员子集
     */
    private List<MemberEntity> children = new LinkedList<>();
    /**
     * 是否末级
     */
    private boolean isleaf = true;

    /**
     * 成员所属层级
     */
    private int level;

    /**
     * 成员同级次序
     */
    private int dseq;


    /**
     * 存放属性数据
     */
    private Map<String, Object> data = new HashMap<>();

    /**
     * 在sheet中的rowIndex
     */
    private int rowIndex;

    /**
     * 聚合算法
     */
    private String aggoprt;

    /**
     * 是否禁用
     */
    private boolean disable;

    /**
     * 成员描述
     */
    private String description = null;



    /**
     * All fields start at their defaults: children is an empty list, data an empty map, isleaf is
     * true and description is null.
     */
    public MemberEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLongnumber() {
        return longnumber;
    }

    public void setLongnumber(String longnumber) {
        this.longnumber = longnumber;
    }

    public String getParentnumber() {
        return parentnumber;
    }

    public void setParentnumber(String parentnumber) {
        this.parentnumber = parentnumber;
    }

    public MemberEntity getParent() {
        return parent;
    }

    public void setParent(MemberEntity parent) {
        this.parent = parent;
    }

    /**
     * Returns the live child list, so callers build the tree by adding to it. Adding a child does
     * not set its parent, nor clear isleaf on this node.
     */
    public List<MemberEntity> getChildren() {
        return children;
    }

    /**
     * Defaults to true, and nothing in this class changes it when children are added.
     */
    public boolean isIsleaf() {
        return isleaf;
    }

    public void setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getAggoprt() {
        return aggoprt;
    }

    public void setAggoprt(String aggoprt) {
        this.aggoprt = aggoprt;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setDescription(String description){this.description = description;}

    public String getDescription(){return this.description;}
    /**
     * 更新下级成员的长编码和层级
     */
    public void updateChildren(){
        // Starts at this node; this node's own long number and level are read, not changed.
        updateChildren(this);
    }

    private void updateChildren(MemberEntity root) {
            // A node with no children ends the recursion.
            if(root.getChildren().isEmpty()){
                return;
            }
            for(MemberEntity child : root.getChildren()){
                // The child's long number is the parent's long number, "!" and the child's number,
                // and its level is the parent's level plus one. For example, a root "A" at level 1
                // gives child "B" the value "A!B" at level 2 and grandchild "C" the value "A!B!C"
                // at level 3. A null parent long number is joined as the text "null".
                child.setLongnumber(root.getLongnumber()+"!"+child.getNumber());
                child.setLevel(root.getLevel() + 1);
                if(!child.getChildren().isEmpty()){
                    updateChildren(child);
                }
            }
    }


    /**
     * 点对点 获取长编码和层级  key=memmberId，value={longnumber=xxxx,level=10}
     */
    public Map<Long,Map<String,Object>> getChildrenProp(){
        // A leaf returns an immutable empty map, so callers must not add to the result.
        if(this.getChildren().isEmpty()){
            return Collections.emptyMap();
        }
        // The linked map keeps a depth-first preorder: each child comes before its own
        // descendants, and those come before the child's next sibling.
        Map<Long,Map<String,Object>> propsMap = Maps.newLinkedHashMap();
        getChildrenProp(this,propsMap);
        return propsMap;
    }

    private void getChildrenProp(MemberEntity root, Map<Long,Map<String,Object>> propsMap) {
        if(root.getChildren().isEmpty()){
            return;
        }
        for(MemberEntity child : root.getChildren()){
            Map<String,Object> _propMap = new HashMap<>();
            _propMap.put("longnumber",child.getLongnumber());
            _propMap.put("level",child.getLevel());
            // Each value map holds the keys "longnumber" and "level". Two members with the same id
            // keep only the later values, at the first entry's position.
            propsMap.put(child.getId(),_propMap);
            if(!child.getChildren().isEmpty()){
                getChildrenProp(child,propsMap);
            }
        }
    }

}
