package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A task's fields, written at the top level, with its change log when asked for.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskWithChangeLogModel {

  @JsonUnwrapped
  private TaskModel           task;

  @JsonProperty("change_log")
  private List<TaskChangeLog> changeLog;

}
