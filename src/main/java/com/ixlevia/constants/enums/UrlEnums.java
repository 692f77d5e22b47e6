/*
 * Endpoint URLs that the WMS calls, each paired with a readable description. getValue rewrites
 * only the two entries whose stored value begins with the default WCS base, replacing that base
 * with the wcs.url system property and keeping the path after it. The two four-way vehicle entries
 * always come back exactly as stored.
 */
package com.ixlevia.constants.enums;

/**
 * Url地址枚举
 **/
public enum UrlEnums {

    /**
     * WMS系统向WCS系统发送任务信息的地址。
     */
    URL_WMS_TO_WCS_SEND_TASK("WMS向WCS发送任务", "http://172.21.80.151:18990/api/wms/wmsTask/setStackerTask"),

    /**
     * WMS系统向WCS系统请求修改任务状态的地址。
     */
    URL_WMS_TO_WCS_CHANGE_TASK("WMS请求变更任务状态", "http://172.21.80.151:18990/api/Wms/WmsTask/ChangeTaskStatus"),

    /**
     * wms向四向车发送任务
     */
    URL_WMS_TO_WCS_CONTAINER_TASK("WMS向四向车发送任务", "http://localhost:9991/api/Wcs/PushTask"),
    /**
     * wms向四向车发送入库任务
     */
    URL_WMS_TO_WCS_CONTAINERIN_TASK("WMS向四向车发送入库任务", "http://localhost:19990/api/container/createInstoreTask");

    /**
     * WCS的缺省地址。WCS两项的主机部分可由系统属性 wcs.url 指定（如 -Dwcs.url=http://127.0.0.1:18990），
     * 每次取地址时读取；其余地址编译时固定。
     */
    private static final String WCS_DEFAULT_URL = "http://172.21.80.151:18990";

    /**
     * description is a readable label and value is the full endpoint URL.
     */
    private final String description;
    private final String value;


    UrlEnums(String description, String value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        // The check runs on the stored value, not the overridden one, so setting wcs.url never
        // changes which entries are rewritten.
        if (value.startsWith(WCS_DEFAULT_URL)) {
            // Setting wcs.url to another host and port yields that base followed by the original
            // path; when the property is absent the default base is used and the stored value
            // comes back unchanged.
            return System.getProperty("wcs.url", WCS_DEFAULT_URL) + value.substring(WCS_DEFAULT_URL.length());
        }
        return value;
    }
}
