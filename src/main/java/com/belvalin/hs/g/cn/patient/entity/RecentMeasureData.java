/*
 * Latest pressure, blood sugar and BMI readings held as plain strings, with no formatting applied
 * here.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class RecentMeasureData {
    public String lastPressure; //最近收缩压/舒张压
    public String lastBloodSugar; //最近血糖
    public String lastBmi;
}
