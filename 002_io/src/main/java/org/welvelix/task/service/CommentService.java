package org.welvelix.task.service;

import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.TaskDto;

public interface CommentService {

  /**
   * Adds the comment of the author to the task, a reply when a parent comment is given; the users
   * it mentions with "@user" are kept with it.
   */
  CommentDto addComment(TaskDto task, String author, String comment, Long parentCommentId);
}
