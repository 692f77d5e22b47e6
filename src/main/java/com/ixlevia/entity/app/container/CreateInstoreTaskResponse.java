/*
 * Reply to an inbound task request, written to JSON with lowercase keys. Lombok @Data supplies the
 * accessors.
 */
package com.ixlevia.entity.app.container;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class CreateInstoreTaskResponse {

    @JsonProperty("code")
    private String code;

    @JsonProperty("wmstaskid")
    private String wmsTaskId;

    @JsonProperty("palletno")
    private String palletNo;

    @JsonProperty("fromcellno")
    private String fromCellNo;

    @JsonProperty("tocellno")
    private String toCellNo;

    @JsonProperty("message")
    private String message;

    /**
     * Sets only code and message and leaves the task, pallet and both cell fields null.
     */
    public CreateInstoreTaskResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Declaring a constructor removes Java's implicit default one, so this no-argument constructor
     * keeps plain instantiation and setter-based binding possible.
     */
    public CreateInstoreTaskResponse() {
    }

}
