/*
 * Header of an outbound transfer message; its Row list holds one SendMesPutOutGoodsRow for each
 * transfer line.
 */
package com.ixlevia.entity.app.mes;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class SendMesPutOutGoodsRequest {


    @JsonProperty("guid")
    private String guid;

    @JsonProperty("TransferNo")
    private String transferNo;

    /**
     * This is a primitive int, so a missing Type key deserializes as 0.
     */
    @JsonProperty("Type")
    private int type;

    @JsonProperty("Row")
    private List<SendMesPutOutGoodsRow> row;
}
