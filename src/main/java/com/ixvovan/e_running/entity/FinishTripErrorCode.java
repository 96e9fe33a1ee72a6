package com.ixvovan.e_running.entity;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * finish trip 状态码
 */
@IntDef({FinishTripErrorCode.NORMAL,
        FinishTripErrorCode.NORMAL_WITH_BILL,
        FinishTripErrorCode.INVALID_POSITION,
        FinishTripErrorCode.LOCATION_EXCEPTION,
        FinishTripErrorCode.USER_LOCATION_EXCEPTION,
        FinishTripErrorCode.CANNOT_GETOFF,
        FinishTripErrorCode.BAR_CODE_EXCEPTION,
        FinishTripErrorCode.NO_BUS_RECORD,
        FinishTripErrorCode.NO_RIDE_RECORD,
        FinishTripErrorCode.NO_BUS_STATION_RECORD})
@Retention(RetentionPolicy.CLASS)
public @interface FinishTripErrorCode {

    /**
     * 正常返回
     * 代码值 100
     */
    int NORMAL = 100;

    /**
     * 正常返回
     * 代码值 300
     */
    int NORMAL_WITH_BILL = 300;

    /**
     * 无效的打卡点
     * 代码值 201
     */
    int INVALID_POSITION = 201;

    /**
     * 定位异常
     * 代码值 202
     */
    int LOCATION_EXCEPTION = 202;

    /**
     * 定位异常,不建议终端继续使用
     * 代码值 203
     */
    int USER_LOCATION_EXCEPTION = 203;

    /**
     * 此站不允许下车
     * 代码值 204
     */
    int CANNOT_GETOFF = 204;

    /**
     * 条码信息不存在
     * 代码值 205
     */
    int BAR_CODE_EXCEPTION = 205;

    /**
     * 没有找到乘车记录
     * 代码值 206
     */
    int NO_BUS_RECORD = 206;

    /**
     * 该线路记录已结束
     * 代码值 207
     */
    int NO_RIDE_RECORD = 207;
    /**
     * 没有该站牌的车辆运行记录
     * 代码值 208
     */
    int NO_BUS_STATION_RECORD = 208;
}
