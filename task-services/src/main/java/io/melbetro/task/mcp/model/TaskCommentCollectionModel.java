/*
 * A page of comments with its paging state: the offset and limit used, the total count, whether
 * more follow and where the next page starts.
 */
package io.melbetro.task.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of a task's comments, with the paging fields of the other collections.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TaskCommentCollectionModel {

  private List<TaskCommentModel> comments;

  @JsonProperty(value = "used_offset")
  private int                    usedOffset;

  @JsonProperty(value = "used_limit")
  private int                    usedLimit;

  private long                   count;

  @JsonProperty(value = "has_more")
  private boolean                hasMore;

  /**
   * Left out of the JSON when null, unlike the other fields of this class, which carry no
   * inclusion rule of their own.
   */
  @JsonProperty(value = "next_offset")
  @JsonInclude(Include.NON_NULL)
  private Integer                nextOffset;

}
