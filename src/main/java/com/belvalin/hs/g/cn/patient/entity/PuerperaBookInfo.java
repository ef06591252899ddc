/*
 * Booking form for a maternity registration. addAppointmentInfo fills the slot and patient
 * identity fields from a ReservationItem, while callers set the pregnancy, spouse, household,
 * address and body fields directly. Every value is a string, including counts and measurements.
 * Going by their comments, the residential fields hold the registered household address and the
 * householdRegister fields hold the living address.
 */
package com.belvalin.hs.g.cn.patient.entity;

import com.belvalin.hs.g.cn.patient.entity.api.ReservationItem;

public class PuerperaBookInfo {

    //序号及其依次类推
    public String scheduleId;
    public String numSourceId;
    public String appointmentDate;
    public String hospitalId;
    public String timeRange;
    public String startTime;
    public String endTime;

    public String name;
    public String idcardNo;
    public String phone; //手机号=联系电话
    public String insuranceCardNo; //医保卡/就诊卡编号
    public String insuranceCardType; //证件类型 1医保卡2就诊卡

    /**
     * Counts such as gravidity and delivery times are kept as text, so callers must convert them
     * before doing arithmetic.
     */
    public String gravidityTimes;//1     孕次
    public String deliveryTimes;//2     产次
    public String lastMenstruation;//3     末次月经
    public String husbandName;//5     配偶姓名
    public String husbandAge;//6     配偶年龄
    public String husbandProfession;//5     配偶姓职业
    public String husbandPhone;//7     配偶电话
    public String householdRegisterType;//8     户口分类（1城镇、2农村）
    public String residentialAddress; //10    户口登记地址
    public String residentialProvince;//11    户口登记地址省
    public String residentialCity;//12    户口登记地址市
    public String residentialArea;//13    户口登记地址区
    public String residentialStreet;//14    户口登记地址街道(乡镇)
    public String residentialNeighborhood;//15    户口登记地址居委会(村委会)
    public String householdRegisterAddress;//16    居住地址
    public String householdRegisterProvince;//17    居住地址省
    public String householdRegisterCity;//18    居住地址市
    public String householdRegisterArea;//19    居住地址区
    public String householdRegisterStreet;//20    居住地址街道(乡镇)
    public String householdRegisterNeighborhood;//21    居住地址居委会(村委会)
    public String height;//22    身高
    public String weight;//23    体重
    public String abnormalProcreate;//24    异常生育史


    /**
     * A null item leaves every field untouched. Otherwise it copies twelve slot and patient
     * values, overwriting earlier ones even when the item returns null; the hospital id comes from
     * the item's organisation code and the appointment date from its schedule date.
     */
    public void addAppointmentInfo(ReservationItem info) {
        if (info != null) {
            scheduleId = info.getScheduleId();
            numSourceId = info.getNumSourceId();
            appointmentDate = info.getScheduleDate();
            hospitalId = info.getHosOrgCode();
            timeRange = info.getTimeRange();
            startTime = info.getStartTime();
            endTime = info.getEndTime();
            name = info.getUserName();
            idcardNo = info.getUserCardId();
            phone = info.getUserPhone();
            insuranceCardNo = info.getInsuranceCardNo();
            insuranceCardType = info.getInsuranceCardType();
        }
    }


}
