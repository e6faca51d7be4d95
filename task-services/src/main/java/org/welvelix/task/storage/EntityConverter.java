/*
 * Converts each stored entity kind into its DTO for the services to return. Nested status and
 * project entities are converted in turn, while a comment's task and parent and a label's project
 * become plain ids.
 */
package org.welvelix.task.storage;

import java.util.Date;
import java.util.HashSet;

import org.springframework.beans.BeanUtils;
import org.welvelix.task.domain.ChangeLog;
import org.welvelix.task.domain.Comment;
import org.welvelix.task.domain.Label;
import org.welvelix.task.domain.Project;
import org.welvelix.task.domain.Status;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ChangeLogEntry;
import org.welvelix.task.dto.CommentDto;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.dto.TaskDto;

/**
 * Stored entities to DTOs: properties of the same name and type are copied, collections into
 * detached sets, dates into plain dates.
 */
public class EntityConverter {

  /**
   * Holds only static conversions and is never instantiated.
   */
  private EntityConverter() {
  }

  public static ProjectDto toDto(Project project) {
    if (project == null) {
      return null;
    }
    ProjectDto dto = new ProjectDto();
    BeanUtils.copyProperties(project, dto);
    // The property copy above copies collection references; these new sets replace them, so
    // changing a DTO's members never alters the entity's collections.
    dto.setManager(new HashSet<>(project.getManager()));
    dto.setParticipator(new HashSet<>(project.getParticipator()));
    dto.setHiddenOn(new HashSet<>(project.getHiddenOn()));
    // Converts the whole parent chain recursively; a top-level project's null parent ends it.
    dto.setParent(toDto(project.getParent()));
    return dto;
  }

  public static StatusDto toDto(Status status) {
    if (status == null) {
      return null;
    }
    StatusDto dto = new StatusDto();
    BeanUtils.copyProperties(status, dto);
    // The project comes with its whole parent chain, as in the project conversion.
    dto.setProject(toDto(status.getProject()));
    return dto;
  }

  public static TaskDto toDto(Task task) {
    if (task == null) {
      return null;
    }
    TaskDto dto = new TaskDto();
    BeanUtils.copyProperties(task, dto);
    dto.setCoworker(new HashSet<>(task.getCoworker()));
    dto.setWatcher(new HashSet<>(task.getWatcher()));
    dto.setStatus(toDto(task.getStatus()));
    // Each date is copied into a new Date, so changing a DTO date leaves the entity's date
    // untouched.
    dto.setCreatedTime(date(task.getCreatedTime()));
    dto.setStartDate(date(task.getStartDate()));
    dto.setEndDate(date(task.getEndDate()));
    dto.setDueDate(date(task.getDueDate()));
    return dto;
  }

  /**
   * Unlike the three converters above, this one and those below expect a non-null argument.
   */
  public static ChangeLogEntry toDto(ChangeLog log) {
    ChangeLogEntry entry = new ChangeLogEntry();
    BeanUtils.copyProperties(log, entry);
    return entry;
  }

  public static CommentDto toDto(Comment comment) {
    CommentDto dto = new CommentDto();
    BeanUtils.copyProperties(comment, dto);
    dto.setTaskId(comment.getTask().getId());
    // Null for a top-level comment.
    dto.setParentCommentId(comment.getParentComment() == null ? null : comment.getParentComment().getId());
    dto.setMentionedUsers(new HashSet<>(comment.getMentionedUsers()));
    dto.setCreatedTime(date(comment.getCreatedTime()));
    return dto;
  }

  public static LabelDto toDto(Label label) {
    LabelDto dto = new LabelDto();
    BeanUtils.copyProperties(label, dto);
    dto.setProjectId(label.getProject().getId());
    return dto;
  }

  private static Date date(Date date) {
    return date == null ? null : new Date(date.getTime());
  }
}
