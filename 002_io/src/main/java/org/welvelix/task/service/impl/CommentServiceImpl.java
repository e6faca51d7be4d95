package org.welvelix.task.service.impl;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welvelix.services.listener.ListenerService;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Comment;
import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.TaskDto;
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
    comment.setParentComment(parentCommentId == null ? null : daoHandler.getCommentHandler().find(parentCommentId));
    Matcher mention = MENTION.matcher(text);
    while (mention.find()) {
      comment.getMentionedUsers().add(mention.group(1));
    }
    CommentDto created = EntityConverter.toDto(daoHandler.getCommentHandler().create(comment));
    listenerService.broadcast(TASK_COMMENT_CREATION, task, task);
    return created;
  }
}
