package com.belvalin.hs.cn.patient.util;

import com.belvalin.hs.g.fdm.common.util.CommonUtils;

/**
 * Declares nothing of its own; every member comes from CommonUtils.
 */
public class PatientUtils extends CommonUtils {
}
