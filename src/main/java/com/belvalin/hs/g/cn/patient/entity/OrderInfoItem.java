/*
 * Mutable bean for a booked registration order, covering the patient, hospital, department,
 * doctor, date and time window, and a status code. The order1 to order6 constants are the status
 * codes that orderStatus is compared against. They are Strings, so comparisons need equals,
 * because == on String compares identity. Fields sit behind trivial getters and setters that do no
 * checks.
 */
package com.belvalin.hs.g.cn.patient.entity;

public class OrderInfoItem {

    /**
     * Kept as Strings so they can be matched directly against the orderStatus text.
     */
    public static final String order1 = "1";//待支付
    public static final String order2 = "2";//已取消
    public static final String order3 = "3";//已预约
    public static final String order4 = "4";//已向中心平台请求取消
    public static final String order5 = "5";//已向医院平台请求取消
    public static final String order6 = "6";//已退号

    /**
     * Package-private fields let code in the same package bypass the setters.
     */
    String cardNo;
    String deptName;
    String doctorName;
    String endTime;
    String hospitalName;
    String orderId;
    String orderNumType;
    /**
     * Expected to hold one of the order1 to order6 codes, but an unknown or null code is stored
     * without complaint.
     */
    String orderStatus;
    String reservationDate;
    String startTime;
    String userName;

    public String getCardNo() {
        return cardNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumType() {
        return orderNumType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getReservationDate() {
        return reservationDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNumType(String orderNumType) {
        this.orderNumType = orderNumType;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setReservationDate(String reservationDate) {
        this.reservationDate = reservationDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
