/*
 * Plain data holder for a hospital department's code and name, with a nested holder for a
 * registration type's code and name.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

/**
 * 医院科室
 */
public class DepartmentItem {
    private String deptCode;
    private String deptName;

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * 号源种类：100 普通门诊，102 专家门诊
     */
    public class RegisterType {
        private String orderNumType;
        private String outPatName;

        public String getOrderNumType() {
            return orderNumType;
        }

        public void setOrderNumType(String orderNumType) {
            this.orderNumType = orderNumType;
        }

        public String getOutPatName() {
            return outPatName;
        }

        public void setOutPatName(String outPatName) {
            this.outPatName = outPatName;
        }
    }
}
