package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One field change of a task: the field, its value before and after, when and by whom.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TaskChange {

  private String field;

  @JsonProperty("old_value")
  private String oldValue;

  @JsonProperty("new_value")
  private String newValue;

  private String date;

  private String author;

}
