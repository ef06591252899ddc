/*
 * Flat public-field record describing a doctor's identity, role, workplace, introduction and
 * avatar, all held as strings, with no behavior.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class DoctorInfo {
    public String id;
    public String name;
    public String gender;
    public String duty;
    public String department;
    public String address;
    public String intro;
    public String avatar;
}
