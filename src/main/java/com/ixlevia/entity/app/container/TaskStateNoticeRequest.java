/*
 * Binds a task state notice. All four fields carry @NotBlank, so validation rejects null, empty or
 * whitespace-only values with the constraint's default message.
 */
package com.ixlevia.entity.app.container;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import lombok.Data;

@Data
public class TaskStateNoticeRequest {
    @NotBlank
    @JsonProperty("requestid")
    private String requestId;
    @NotBlank
    @JsonProperty("key")
    private String key;
    @NotBlank
    @JsonProperty("wmstaskid")
    private String wmsTaskId;
    @NotBlank
    @JsonProperty("taskstate")
    private String taskState;

}
