/*
 * Wraps one page of task search results together with the limit that was applied and a flag,
 * serialized as used_limit and has_more.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskSearchCollectionModel {

  private List<TaskSearchResultModel> tasks;

  @JsonProperty("used_limit")
  private int                         usedLimit;

  @JsonProperty("has_more")
  private boolean                     hasMore;

}
