package org.welvelix.task.service;

import java.util.List;

import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.TaskDto;

public interface LabelService {

  /** Adds a label to its project. */
  LabelDto createLabel(LabelDto label);

  /** A page of the labels of the project, by name, none when the identity may not see it; a negative limit means all. */
  List<LabelDto> findLabelsByProject(long projectId, Identity identity, int offset, int limit);

  /** A page of the labels of the project that the task carries, by name. */
  List<LabelDto> findLabelsByTask(TaskDto task, long projectId, Identity identity, int offset, int limit);

  /** Puts the label on the task, writing it to the task's change log. */
  void addTaskToLabel(TaskDto task, long labelId);

  /** Takes the label off the task, writing it to the task's change log. */
  void removeTaskFromLabel(TaskDto task, long labelId);
}
