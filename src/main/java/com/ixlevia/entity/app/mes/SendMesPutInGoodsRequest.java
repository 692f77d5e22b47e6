/*
 * Jackson-mapped message that places a lot of one item into a single bin; Lombok's @Data supplies
 * the accessors.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SendMesPutInGoodsRequest {



    @JsonProperty("guid")
    private String guid;

    @JsonProperty("Losnr")
    private String losnr;

    @JsonProperty("ItemCode")
    private String itemCode;

    /**
     * The quantity is sent as text, not as a number.
     */
    @JsonProperty("LotQty")
    private String lotQty;

    @JsonProperty("BinCode")
    private String binCode;
}
