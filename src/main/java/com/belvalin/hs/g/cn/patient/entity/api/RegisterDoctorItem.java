/*
 * Serializable holder for one specialist doctor from the API. It holds id, name, doctSpecialty,
 * doctorTile and the sex code behind accessor pairs, and exposes deptName directly.
 */
package com.belvalin.hs.g.cn.patient.entity.api;

import java.io.Serializable;

/**
 * 专家门诊医生；doctSex "1" 男
 */
public class RegisterDoctorItem implements Serializable {
    /**
     * Public field with no accessors, unlike the rest. It is read and written directly and still
     * takes part in Java serialization.
     */
    public String deptName;
    private String doctorId;
    private String doctorName;
    private String doctSpecialty;
    private String doctorTile;
    /**
     * Kept as a raw string code, so unexpected values pass through unchanged.
     */
    private String doctSex;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctSpecialty() {
        return doctSpecialty;
    }

    public void setDoctSpecialty(String doctSpecialty) {
        this.doctSpecialty = doctSpecialty;
    }

    public String getDoctorTile() {
        return doctorTile;
    }

    public void setDoctorTile(String doctorTile) {
        this.doctorTile = doctorTile;
    }

    public String getDoctSex() {
        return doctSex;
    }

    public void setDoctSex(String doctSex) {
        this.doctSex = doctSex;
    }
}
