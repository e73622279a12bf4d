/*
 * Sends device identifiers to the server through DataServices. setIMEI sends the IMEI and IMSI
 * read from TelephonyManager, and setPhoneNum sends a given phone number and type code along with
 * the IMSI. Both catch HttpException, IOException and NoSignalException so none reaches the
 * caller, and only HttpException prints a stack trace.
 */
package com.huawei.itv.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.itv.dao.DataServices;
import com.huawei.itv.exception.NoSignalException;

import java.io.IOException;

import org.apache.commons.httpclient.HttpException;

/**
 * 统计用户信息
 * 
 */
public class ItvStatistics {
    
    /**
     * 统计用户本机设备信息（IMEI、IMSI）
     * @param activity
     */
    public static void setIMEI(Activity activity) {
        try {
            // These TelephonyManager calls need the READ_PHONE_STATE permission and may return
            // null, for example without a SIM; the values are passed on unchanged.
            TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = mTelephonyMgr.getDeviceId();
            String imsi = mTelephonyMgr.getSubscriberId(); 

            DataServices.statisticsImei(activity, imei, imsi);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (NoSignalException e) {
        }
    }
    
    
    /**
     * 统计用户真实手机号码
     * @param activity
     * @param phoneNum
     * @param type
     */
    public static void setPhoneNum(Activity activity, String phoneNum, int type) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = mTelephonyMgr.getSubscriberId(); 

            // phoneNum and type are passed through to DataServices.statisticsPhone as given.
            DataServices.statisticsPhone(activity, phoneNum, type, imsi);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (NoSignalException e) {
        }
    }
    
}
