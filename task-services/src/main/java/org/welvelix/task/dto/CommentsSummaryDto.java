/*
 * Holds a per-task comment summary: the comment count and the id, author and date of the last
 * comment, with Lombok-generated accessors and constructors.
 */
package org.welvelix.task.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Per-task comment summary.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CommentsSummaryDto {
  private long taskId;

  private long count;

  private Date lastCommentDate;

  private String lastCommentAuthor;

  private long lastCommentId;
}
