/*
 * Inbound request from a WCS point. Both fields fail @NotBlank validation when they are null,
 * empty or only whitespace.
 */
package com.ixlevia.entity.app.wcs;

import jakarta.validation.constraints.NotBlank;
import lombok.Data;

/**
 * WCS点位请求入库
 */
@Data
public class RequireInRequest {
    @NotBlank(message = "点位不允许为空")
    private String point;

    @NotBlank(message = "条码不允许为空")
    private String vehicleNo;
}
