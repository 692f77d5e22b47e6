/*
 * Report from the WCS naming which carrier arrived and at which picking station.
 */
package com.ixlevia.entity.app.wcs;

import lombok.Data;

/**
 * WCS上报箱子到达拣货站台
 */
@Data
public class PickTaskResponse {
    private String vehicleNo;
    private String pickStand;
}
