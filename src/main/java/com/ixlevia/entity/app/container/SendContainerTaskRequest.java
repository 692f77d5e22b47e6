/*
 * Container task payload whose Java field names already match its lowercase JSON keys. It declares
 * no validation, so any field may be null or blank when sent or received.
 */
package com.ixlevia.entity.app.container;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SendContainerTaskRequest {
    @JsonProperty("requestid")
    private String requestid;
    @JsonProperty("key")
    private String key;
    @JsonProperty("wmstaskid")
    private String wmstaskid;
    @JsonProperty("palletno")
    private String palletno;
    @JsonProperty("fromcellno")
    private String fromcellno;
    @JsonProperty("tocellno")
    private String tocellno;
    @JsonProperty("tasktype")
    private String tasktype;
}
