package org.welvelix.task.service;

import java.util.List;

import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.CommentsSummaryDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface CommentService {

  /**
   * Adds the comment of the author to the task, a reply when a parent comment is given; the users
   * it mentions with "@user" are kept with it.
   */
  CommentDto addComment(TaskDto task, String author, String comment, Long parentCommentId);

  CommentDto getComment(long id) throws EntityNotFoundException;

  /** Removes the comment and its replies. */
  void removeComment(long id) throws EntityNotFoundException;

  /** A page of the task's comments, newest first; a negative limit means all. */
  List<CommentDto> getComments(long taskId, int offset, int limit);

  long countComments(long taskId);

  /** The comment count and latest comment of each task that has comments, read at once. */
  List<CommentsSummaryDto> getCommentsSummaries(List<Long> taskIds);
}
