/*
 * A comment as the services return it. The task and the parent are given by id, and the parent id
 * is null for a top-level comment.
 */
package org.welvelix.task.dto;

import java.util.Date;
import java.util.Set;

import lombok.Data;

@Data
public class CommentDto {
  private long        id;

  private long        taskId;

  private String      author;

  private String      comment;

  private Date        createdTime;

  private Long        parentCommentId;

  private Set<String> mentionedUsers;
}
