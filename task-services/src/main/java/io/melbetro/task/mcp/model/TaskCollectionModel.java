/*
 * Mirrors the project page shape for tasks, with the same snake_case paging keys and
 * Lombok-generated accessors and constructors.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskCollectionModel { // NOSONAR

  /**
   * Typed as List<?> so any element type can be carried.
   */
  private List<?> tasks;

  @JsonProperty(value = "used_offset")
  private int           usedOffset;

  @JsonProperty(value = "used_limit")
  private int           usedLimit;

  private long          count;

  @JsonProperty(value = "has_more")
  private boolean       hasMore;

  /**
   * A null value drops next_offset from the JSON.
   */
  @JsonProperty(value = "next_offset")
  @JsonInclude(Include.NON_NULL)
  private Integer       nextOffset;

}
