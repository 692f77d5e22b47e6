/*
 * Jackson-mapped message that moves a lot from a source bin to a target bin; Lombok's @Data
 * generates the accessors.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SendMesGoodsMoveRequest {

    @JsonProperty("guid")
    private String guid;

    @JsonProperty("Losnr")
    private String losnr;

    @JsonProperty("LotQty")
    private String lotQty;

    /**
     * The key is spelled exactly FBinCOde, and Jackson matches key case by default.
     */
    @JsonProperty("FBinCOde")
    private String fBinCode;

    @JsonProperty("TBinCode")
    private String tBinCode;
}
