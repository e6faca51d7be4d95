/*
 * Manages projects through the DAO handler. Creating and updating copy simple properties with
 * Spring's BeanUtils and handle the parent and access sets by hand. Updating first walks up the
 * ancestors of the new parent to refuse a loop. Removal works bottom-up: child projects are
 * removed or re-parented, then tasks (through TaskStorage), labels and statuses, and the project
 * last. Cloning goes through createProject, then copies statuses into a map from old to new ids,
 * and labels. When asked, it recreates tasks through TaskService in the matching new status.
 * Updates and hiding change the loaded entity without an explicit save call.
 */
package org.welvelix.task.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Label;
import org.welvelix.task.domain.Project;
import org.welvelix.task.domain.Status;
import org.welvelix.task.domain.Task;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.service.TaskService;
import org.welvelix.task.storage.EntityConverter;
import org.welvelix.task.storage.TaskStorage;
import org.welvelix.task.util.TaskUtil;

public class ProjectServiceImpl implements ProjectService {

  private final DAOHandler  daoHandler;

  private final TaskStorage taskStorage;

  private final TaskService taskService;

  public ProjectServiceImpl(DAOHandler daoHandler, TaskStorage taskStorage, TaskService taskService) {
    this.daoHandler = daoHandler;
    this.taskStorage = taskStorage;
    this.taskService = taskService;
  }

  @Override
  public ProjectDto getProject(Long id) throws EntityNotFoundException {
    // A null id is looked up as 0; find throws when no project has that id.
    return EntityConverter.toDto(find(id == null ? 0 : id));
  }

  @Override
  public ProjectDto createProject(ProjectDto project) {
    Project entity = new Project();
    // id is skipped so a new one is generated, hiddenOn so a new project starts hidden for no one.
    // BeanUtils also leaves parent alone, because a ProjectDto is not assignable to Project.
    BeanUtils.copyProperties(project, entity, "id", "manager", "participator", "hiddenOn");
    entity.setParent(project.getParent() == null ? null : daoHandler.getProjectHandler().find(project.getParent().getId()));
    // The sets are copied, so the entity never shares the DTO's sets. A null set becomes empty.
    entity.setManager(project.getManager() == null ? new HashSet<>() : new HashSet<>(project.getManager()));
    entity.setParticipator(project.getParticipator() == null ? new HashSet<>() : new HashSet<>(project.getParticipator()));
    return EntityConverter.toDto(daoHandler.getProjectHandler().create(entity));
  }

  @Override
  public List<ProjectDto> getProjects(Identity identity, String name) {
    // DISTINCT keeps a project once even when several of its manager or participator entries
    // match. The name is trimmed, lowercased and wrapped in "%". For example, " Dev " becomes
    // "%dev%", and a null or blank name becomes "%%".
    return daoHandler.getProjectHandler()
                     .query("SELECT DISTINCT p FROM TaskProject p LEFT JOIN p.manager m LEFT JOIN p.participator a"
                         + " WHERE (m IN ?1 OR a IN ?1) AND LOWER(p.name) LIKE ?2 ORDER BY p.name",
                            TaskUtil.getPermissions(identity),
                            "%" + (name == null ? "" : name.trim().toLowerCase()) + "%")
                     .stream()
                     .map(EntityConverter::toDto)
                     .toList();
  }

  @Override
  public ProjectDto updateProject(ProjectDto project) throws EntityNotFoundException {
    Project entity = find(project.getId());
    // Walks from the new parent up to the root. If the walk meets this project, the change would
    // close a loop. For example, if B is a child of A, making B the parent of A reaches A at B's
    // parent and throws. The check runs before anything is changed.
    for (Project parent = project.getParent() == null ? null : find(project.getParent().getId()); parent != null; parent = parent.getParent()) {
      if (parent.getId() == entity.getId()) {
        throw new IllegalArgumentException("task.project.parentLoop");
      }
    }
    entity.setParent(project.getParent() == null ? null : find(project.getParent().getId()));
    BeanUtils.copyProperties(project, entity, "id", "manager", "participator", "hiddenOn");
    // The managed sets are cleared and refilled in place rather than replaced. hiddenOn is left as
    // it was.
    entity.getManager().clear();
    entity.getManager().addAll(project.getManager());
    entity.getParticipator().clear();
    entity.getParticipator().addAll(project.getParticipator());
    return EntityConverter.toDto(entity);
  }

  @Override
  public void removeProject(long id, boolean deleteChildren) throws EntityNotFoundException {
    Project project = find(id);
    // With deleteChildren the whole subtree is removed recursively. Otherwise each child moves to
    // this project's parent, or becomes top-level when that parent is null.
    for (Project child : daoHandler.getProjectHandler().query("SELECT p FROM TaskProject p WHERE p.parent = ?1", project)) {
      if (deleteChildren) {
        removeProject(child.getId(), true);
      } else {
        child.setParent(project.getParent());
      }
    }
    // Tasks are removed before the labels and statuses they refer to, and all of these before the
    // project itself.
    daoHandler.getTaskHandler().query("SELECT t FROM TaskTask t WHERE t.status.project = ?1", project).forEach(task -> taskStorage.removeTask(task.getId()));
    daoHandler.getLabelHandler().query("SELECT l FROM TaskLabel l WHERE l.project = ?1", project).forEach(daoHandler.getLabelHandler()::delete);
    daoHandler.getStatusHandler().query("SELECT s FROM TaskStatus s WHERE s.project = ?1", project).forEach(daoHandler.getStatusHandler()::delete);
    daoHandler.getProjectHandler().delete(project);
  }

  @Override
  public ProjectDto cloneProject(long id, boolean cloneTasks, String user) throws EntityNotFoundException {
    Project project = find(id);
    ProjectDto copy = EntityConverter.toDto(project);
    copy.setName("Copy of " + project.getName());
    // createProject gives the copy a new id, the same parent, managers and participators, and an
    // empty hiddenOn.
    copy = createProject(copy);
    Project clone = find(copy.getId());
    // Maps each source status id to its copy. Every task found below has a status of this project,
    // so its lookup always finds an entry.
    Map<Long, Status> statuses = new HashMap<>();
    for (Status status : daoHandler.getStatusHandler().query("SELECT s FROM TaskStatus s WHERE s.project = ?1", project)) {
      Status cloned = new Status();
      cloned.setName(status.getName());
      cloned.setRank(status.getRank());
      cloned.setProject(clone);
      statuses.put(status.getId(), daoHandler.getStatusHandler().create(cloned));
    }
    for (Label label : daoHandler.getLabelHandler().query("SELECT l FROM TaskLabel l WHERE l.project = ?1", project)) {
      Label cloned = new Label();
      cloned.setName(label.getName());
      cloned.setColor(label.getColor());
      cloned.setProject(clone);
      daoHandler.getLabelHandler().create(cloned);
    }
    if (cloneTasks) {
      for (Task task : daoHandler.getTaskHandler().query("SELECT t FROM TaskTask t WHERE t.status.project = ?1", project)) {
        TaskDto cloned = EntityConverter.toDto(task);
        // The id is reset to 0 so the copy does not carry the source task's id. Other fields,
        // including the creation time, are kept as they are apart from createdBy and status.
        cloned.setId(0);
        cloned.setCreatedBy(user);
        cloned.setStatus(EntityConverter.toDto(statuses.get(task.getStatus().getId())));
        taskService.createTask(cloned);
      }
    }
    return copy;
  }

  /**
   * Shared lookup that turns a missing project into EntityNotFoundException.
   */
  private Project find(long id) throws EntityNotFoundException {
    Project project = daoHandler.getProjectHandler().find(id);
    if (project == null) {
      throw new EntityNotFoundException(id, Project.class);
    }
    return project;
  }

  @Override
  public void hideProject(long projectId, String user, boolean hide) throws EntityNotFoundException {
    Project project = find(projectId);
    if (hide) {
      // hiddenOn is a set, so hiding twice, or showing a project that was never hidden, changes
      // nothing.
      project.getHiddenOn().add(user);
    } else {
      project.getHiddenOn().remove(user);
    }
  }
}
