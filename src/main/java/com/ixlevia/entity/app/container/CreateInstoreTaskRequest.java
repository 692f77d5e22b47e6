/*
 * Binds a request to create an inbound storage task from JSON with lowercase keys, which
 * @JsonProperty maps to these fields. The validation annotations take effect only when a Bean
 * Validation validator runs. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.ixlevia.entity.app.container;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import lombok.Data;

@Data
public class CreateInstoreTaskRequest {

    @NotBlank(message = "请求号不允许为空")
    @JsonProperty("requestid")
    private String requestId;

    @NotBlank(message = "密钥不允许为空")
    @JsonProperty("key")
    private String key;

    @NotBlank(message = "托盘号不允许为空")
    @JsonProperty("palletno")
    private String palletNo;

    /**
     * Dimensions arrive as strings and must be digits only: "1200" passes, while "12.5" or ""
     * fails.
     */
    @Pattern(regexp = "^\\d+$", message = "长不允许为空或者为非数字")
    @JsonProperty("height")
    private String height;

    @Pattern(regexp = "^\\d+$", message = "宽不允许为空或者为非数字")
    @JsonProperty("weight")
    private String weight;

    @NotBlank(message = "起点位置不允许为空")
    @JsonProperty("fromcellno")
    private String fromCellNo;

}
