/*
 * Mutable row object for one administrative area record. It can be built empty and filled through
 * setters, or filled in one call through the all-fields constructor.
 */
package com.belvalin.hs.g.cn.patient.entity.db;

/**
 * 行政区划（表 cn_dict_area）
 */
public class DictArea {
    private String id;
    private String parentId;
    private String parentIds;
    private String name;
    /**
     * Boxed Long, so a row can have no sort value; unboxing a null for a numeric comparison
     * throws, so sorting code must handle null.
     */
    private Long sort;
    private String code;
    private String type;
    private String remarks;
    private String shjwCode;

    /**
     * Leaves every field null until setters fill it.
     */
    public DictArea() {
    }

    /**
     * Assigns parameters to fields in declaration order. Eight of the nine parameters are Strings,
     * so a call that swaps two of them still compiles and quietly stores data in the wrong field.
     */
    public DictArea(String id, String parentId, String parentIds, String name, Long sort, String code,
                    String type, String remarks, String shjwCode) {
        this.id = id;
        this.parentId = parentId;
        this.parentIds = parentIds;
        this.name = name;
        this.sort = sort;
        this.code = code;
        this.type = type;
        this.remarks = remarks;
        this.shjwCode = shjwCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSort() {
        return sort;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getShjwCode() {
        return shjwCode;
    }

    public void setShjwCode(String shjwCode) {
        this.shjwCode = shjwCode;
    }
}
