/*
 * Creates labels and puts them on or takes them off tasks, using the DAO handler for entities and
 * TaskStorage for change-log entries. Reading a project's labels first converts the project to a
 * ProjectDto and asks canView. Readers who are neither managers nor participators get an empty
 * list. Both readers share one paged JPQL helper that returns labels ordered by name.
 */
package org.welvelix.task.service.impl;

import java.util.List;

import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Label;
import org.welvelix.task.dto.LabelDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.LabelService;
import org.welvelix.task.storage.EntityConverter;
import org.welvelix.task.storage.TaskStorage;
import org.welvelix.task.util.TaskUtil;

public class LabelServiceImpl implements LabelService {

  private final DAOHandler  daoHandler;

  private final TaskStorage taskStorage;

  public LabelServiceImpl(DAOHandler daoHandler, TaskStorage taskStorage) {
    this.daoHandler = daoHandler;
    this.taskStorage = taskStorage;
  }

  @Override
  public LabelDto createLabel(LabelDto label) {
    Label entity = new Label();
    entity.setName(label.getName());
    entity.setColor(label.getColor());
    entity.setProject(daoHandler.getProjectHandler().find(label.getProjectId()));
    return EntityConverter.toDto(daoHandler.getLabelHandler().create(entity));
  }

  @Override
  public List<LabelDto> findLabelsByProject(long projectId, Identity identity, int offset, int limit) {
    // canView returns false for a null identity. A caller who is neither a manager nor a
    // participator, as a user or through a group role, gets no labels.
    if (!EntityConverter.toDto(daoHandler.getProjectHandler().find(projectId)).canView(identity)) {
      return List.of();
    }
    return labels("SELECT l FROM TaskLabel l WHERE l.project.id = ?1 ORDER BY l.name", offset, limit, projectId);
  }

  @Override
  public List<LabelDto> findLabelsByTask(TaskDto task, long projectId, Identity identity, int offset, int limit) {
    // The join walks the task's own label set and keeps only the labels of the given project.
    return labels("SELECT l FROM TaskTask t JOIN t.labels l WHERE t.id = ?1 AND l.project.id = ?2 ORDER BY l.name",
                  offset,
                  limit,
                  task.getId(),
                  projectId);
  }

  @Override
  public void addTaskToLabel(TaskDto task, long labelId) {
    Label label = daoHandler.getLabelHandler().find(labelId);
    // Set.add is true only when the label was not already on the task, so the log entry
    // "add_label" is written only for a real change. No explicit save follows; the change is made
    // on the loaded task's collection.
    if (daoHandler.getTaskHandler().find(task.getId()).getLabels().add(label)) {
      taskStorage.addTaskLog(task.getId(), TaskUtil.getCurrentUser(), "add_label", label.getName());
    }
  }

  @Override
  public void removeTaskFromLabel(TaskDto task, long labelId) {
    Label label = daoHandler.getLabelHandler().find(labelId);
    // Same rule as adding: "remove_label" is logged only when the label was actually on the task.
    if (daoHandler.getTaskHandler().find(task.getId()).getLabels().remove(label)) {
      taskStorage.addTaskLog(task.getId(), TaskUtil.getCurrentUser(), "remove_label", label.getName());
    }
  }

  /**
   * The parameters are bound in order to ?1, ?2 and so on, and each label entity found is mapped
   * to a LabelDto.
   */
  private List<LabelDto> labels(String jpql, int offset, int limit, Object... parameters) {
    return daoHandler.getLabelHandler().queryPage(jpql, offset, limit, parameters).stream().map(EntityConverter::toDto).toList();
  }
}
