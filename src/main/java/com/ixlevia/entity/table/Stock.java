/*
 * Stock row that also serves as the row type for the stock export. ExcelUtils.export writes only
 * the fields annotated with ExcelExport, in the order getDeclaredFields returns them. So moving an
 * annotated field moves its column, and the export test expects the header to begin with stock id,
 * warehouse, location, carrier and goods id.
 */
package com.ixlevia.entity.table;

import com.ixlevia.utils.excel.ExcelExport;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 库存表
 */
@Data
@NoArgsConstructor
public class Stock {
    @ExcelExport("库存编号")
    private String stockId;
    @ExcelExport("仓库")
    private String warehouseName;
    @ExcelExport("库位")
    private String locationId;
    @ExcelExport("载具号")
    private String vehicleId;
    @ExcelExport("物料号")
    private String goodsId;
    @ExcelExport("物料名称")
    private String goodsName;
    @ExcelExport("批次号")
    private String batchNo;
    @ExcelExport("可用数量")
    private Integer availableNum;
    @ExcelExport("剩余数量")
    private Integer remainNum;
    @ExcelExport("实际数量")
    private Integer realNum;
    // 供应商代码
    private String providerId;
    @ExcelExport("供应商")
    private String providerName;
    /**
     * The exporter writes Date fields as real date cells formatted yyyy-MM-dd HH:mm:ss, not as
     * text.
     */
    @ExcelExport("生产日期")
    private Date productionDate;
    @ExcelExport("过期日期")
    private Date expirationDate;
    // 保质期（年）
    private Double shelfLife;
    @ExcelExport("库存状态")
    private Integer stockStatus;
    // 物品状态
    private Integer goodsStatus;
    // 是否盘点中
    private Integer isInventory;
    // 盘点任务号
    private String inventoryTaskId;
    // 当前位置（站台或库位）
    private String currentLocation;
    @ExcelExport("创建时间")
    private Date createTime;
    // 最后更新时间
    private Date lastUpdateTime;
    // 最后更新人
    private String lastUpdateUser;
    // 备注
    private String remark;

    /**
     * 按载具号查询库存
     */
    public Stock(String vehicleId) {
        // Every other field is left null, so the object carries only the carrier number.
        this.vehicleId = vehicleId;
    }
}
