/*
 * Manages task comments through the DAO handler. A new comment is linked to its task entity and,
 * for a reply, to its parent. Its "@name" mentions are extracted, it is stored, and a creation
 * event is then broadcast with the task. Reads page or count a task's comments newest first, with
 * the id breaking ties between equal times. Summaries walk all comments of several tasks in that
 * same order. The first comment seen for each task becomes its latest.
 */
package org.welvelix.task.service.impl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welvelix.services.listener.ListenerService;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Comment;
import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.CommentsSummaryDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.CommentService;
import org.welvelix.task.storage.EntityConverter;

public class CommentServiceImpl implements CommentService {

  public static final String   TASK_COMMENT_CREATION = "exo.task.taskCommentCreation";

  private static final Pattern MENTION               = Pattern.compile("@([\\w.-]+)");

  private final DAOHandler     daoHandler;

  private final ListenerService listenerService;

  public CommentServiceImpl(DAOHandler daoHandler, ListenerService listenerService) {
    this.daoHandler = daoHandler;
    this.listenerService = listenerService;
  }

  @Override
  public CommentDto addComment(TaskDto task, String author, String text, Long parentCommentId) {
    Comment comment = new Comment();
    comment.setTask(daoHandler.getTaskHandler().find(task.getId()));
    comment.setAuthor(author);
    comment.setComment(text);
    comment.setCreatedTime(new Date());
    // A null parent id makes a top-level comment. Otherwise the parent is loaded so that this
    // comment becomes a reply.
    comment.setParentComment(parentCommentId == null ? null : daoHandler.getCommentHandler().find(parentCommentId));
    Matcher mention = MENTION.matcher(text);
    // Each match adds its name to a set, so a user mentioned twice is kept once.
    while (mention.find()) {
      comment.getMentionedUsers().add(mention.group(1));
    }
    CommentDto created = EntityConverter.toDto(daoHandler.getCommentHandler().create(comment));
    // Broadcast only after the comment is created, with the task as both source and data.
    listenerService.broadcast(TASK_COMMENT_CREATION, task, task);
    return created;
  }

  @Override
  public CommentDto getComment(long id) throws EntityNotFoundException {
    return EntityConverter.toDto(find(id));
  }

  @Override
  public void removeComment(long id) throws EntityNotFoundException {
    Comment comment = find(id);
    // Deletes the comments whose parent is this one, then the comment itself, so no reply still
    // points at a removed row.
    daoHandler.getCommentHandler().query("SELECT c FROM TaskComment c WHERE c.parentComment = ?1", comment).forEach(daoHandler.getCommentHandler()::delete);
    daoHandler.getCommentHandler().delete(comment);
  }

  private Comment find(long id) throws EntityNotFoundException {
    Comment comment = daoHandler.getCommentHandler().find(id);
    if (comment == null) {
      throw new EntityNotFoundException(id, Comment.class);
    }
    return comment;
  }

  @Override
  public List<CommentDto> getComments(long taskId, int offset, int limit) {
    // Ordering by id after the time keeps comments with equal times in a fixed order, so pages do
    // not overlap or skip.
    return daoHandler.getCommentHandler()
                     .queryPage("SELECT c FROM TaskComment c WHERE c.task.id = ?1 ORDER BY c.createdTime DESC, c.id DESC", offset, limit, taskId)
                     .stream()
                     .map(EntityConverter::toDto)
                     .toList();
  }

  @Override
  public long countComments(long taskId) {
    return daoHandler.getCommentHandler()
                     .getEntityManager()
                     .createQuery("SELECT COUNT(c) FROM TaskComment c WHERE c.task.id = ?1", Long.class)
                     .setParameter(1, taskId)
                     .getSingleResult();
  }

  @Override
  public List<CommentsSummaryDto> getCommentsSummaries(List<Long> taskIds) {
    // Keeps the order in which tasks are first met. Because comments arrive newest first, tasks
    // come out ordered by their latest comment.
    Map<Long, CommentsSummaryDto> summaries = new LinkedHashMap<>();
    for (Comment comment : daoHandler.getCommentHandler()
                                     .query("SELECT c FROM TaskComment c WHERE c.task.id IN ?1 ORDER BY c.createdTime DESC, c.id DESC",
                                            taskIds)) {
      // The first comment seen for a task is its newest, so it seeds the summary with count 0. For
      // a task with comments at 10:00 and 9:00, the summary takes the 10:00 comment and ends with
      // count 2.
      CommentsSummaryDto summary = summaries.computeIfAbsent(comment.getTask().getId(),
                                                             id -> new CommentsSummaryDto(id, 0, comment.getCreatedTime(),
                                                                                          comment.getAuthor(), comment.getId()));
      summary.setCount(summary.getCount() + 1);
    }
    // Tasks without comments never enter the map, so they have no summary.
    return List.copyOf(summaries.values());
  }
}
