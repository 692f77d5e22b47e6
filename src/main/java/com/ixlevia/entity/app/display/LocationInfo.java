/*
 * Display-screen view of one storage location: its id, the carrier on it, and its goods lines.
 */
package com.ixlevia.entity.app.display;

import java.util.List;

import lombok.Data;

/**
 * 大屏库位信息
 */
@Data
public class LocationInfo {
    private String locationId;
    private String vehicleNo;
    // 库位上的物料明细
    private List<LocationData> locationData;
}
