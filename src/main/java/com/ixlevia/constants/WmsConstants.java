package com.ixlevia.constants;

import com.google.common.collect.ImmutableMap;
import com.ixlevia.constants.enums.WcsTaskStatus;
import com.ixlevia.constants.enums.WmsTaskStatus;

import java.math.BigDecimal;
import java.util.Map;

/**
 * WCS_TO_WMS_TASK_STATUS_MAP reduces WCS codes to WMS codes. LEAVE(3), PARK(4) and ARRIVE(5) all
 * become RUN(2), while FINISH(100), CANCEL(998) and EXCEPTION(999) keep the same number. A WCS
 * code with no entry looks up as null. The map is an ImmutableMap, so put throws, and the builder
 * rejects duplicate keys when it builds.
 */
public class WmsConstants {

    // 空字符串
    public static String EMPTY_STRING = "";
    // 数字1
    public static BigDecimal NUMBER_ONE = BigDecimal.valueOf(1);
    // 菜单根目录ID
    public static String ROOT_MENU_ID = "0";
    // 虚拟货位设备号
    public static Integer VIRTUAL_LOCATION_EQUIP_ID = 11;
    // 虚拟货位入库信息
    public static String VIRTUAL_LOCATION_IN = "0";
    // 虚拟缓存区货位ID
    public static int VIRTUAL_LOCATION_AREA_ID = 99;
    // 空托盘的物料编码
    public static String EMPTY_STOCK_GOODS_ID = "000000000";
    // 空托盘的物料批次号
    public static String EMPTY_STOCK_BATCH_NO = "EMPTY";

    // wcs状态映射到wms的状态
    public static Map<Integer, Integer> WCS_TO_WMS_TASK_STATUS_MAP = ImmutableMap
            .<Integer, Integer>builder()
            .put(WcsTaskStatus.WAIT.getCode(), WmsTaskStatus.WAIT.getCode())
            .put(WcsTaskStatus.RUN.getCode(), WmsTaskStatus.RUN.getCode())
            .put(WcsTaskStatus.LEAVE.getCode(), WmsTaskStatus.RUN.getCode())
            .put(WcsTaskStatus.PARK.getCode(), WmsTaskStatus.RUN.getCode())
            .put(WcsTaskStatus.ARRIVE.getCode(), WmsTaskStatus.RUN.getCode())
            .put(WcsTaskStatus.FINISH.getCode(), WmsTaskStatus.FINISH.getCode())
            .put(WcsTaskStatus.CANCEL.getCode(), WmsTaskStatus.CANCEL.getCode())
            .put(WcsTaskStatus.EXCEPTION.getCode(), WmsTaskStatus.EXCEPTION.getCode())
            .build();
}
