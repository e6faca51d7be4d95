/*
 * Carries a page of project list items plus paging figures; Lombok generates accessors and both
 * constructors, and Jackson writes the paging fields under snake_case keys.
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
public class ProjectCollectionModel { // NOSONAR

  private List<ProjectListItemModel> projects;

  @JsonProperty(value = "used_offset")
  private int                        usedOffset;

  @JsonProperty(value = "used_limit")
  private int                        usedLimit;

  private long                       count;

  @JsonProperty(value = "has_more")
  private boolean                    hasMore;

  /**
   * Boxed so it can be null, in which case the next_offset key is left out of the JSON.
   */
  @JsonProperty(value = "next_offset")
  @JsonInclude(Include.NON_NULL)
  private Integer                    nextOffset;

}
