/*
 * Manages a project's statuses through the status DAO and returns them as DTOs ordered by rank. A
 * new project gets the four initial statuses at ranks 0 to 3, each added status goes after the
 * highest rank, and the lowest-ranked status serves as the default. Removing a status moves its
 * tasks to the lowest-ranked remaining status of the same project, so removal never leaves a
 * project with none.
 */
package org.welvelix.task.service.impl;

import java.util.List;

import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Status;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.StatusService;
import org.welvelix.task.storage.EntityConverter;

public class StatusServiceImpl implements StatusService {

  /** The names of a new project's statuses, also the keys of their labels in the bundles. */
  public static final List<String> INITIAL_STATUSES = List.of("ToDo", "InProgress", "WaitingOn", "Done");

  private final DAOHandler         daoHandler;

  public StatusServiceImpl(DAOHandler daoHandler) {
    this.daoHandler = daoHandler;
  }

  @Override
  public List<StatusDto> createInitialStatuses(ProjectDto project) {
    return INITIAL_STATUSES.stream().map(name -> addStatus(project.getId(), name, INITIAL_STATUSES.indexOf(name))).toList();
  }

  @Override
  public StatusDto getDefaultStatus(long projectId) {
    List<StatusDto> statuses = getStatuses(projectId);
    // The query orders by rank, so the first entry is the lowest-ranked status; a project with no
    // statuses gives null.
    return statuses.isEmpty() ? null : statuses.get(0);
  }

  @Override
  public StatusDto getStatus(long id) throws EntityNotFoundException {
    Status status = daoHandler.getStatusHandler().find(id);
    if (status == null) {
      throw new EntityNotFoundException(id, Status.class);
    }
    return EntityConverter.toDto(status);
  }

  @Override
  public List<StatusDto> getStatuses(long projectId) {
    return daoHandler.getStatusHandler()
                     .query("SELECT s FROM TaskStatus s WHERE s.project.id = ?1 ORDER BY s.rank", projectId)
                     .stream()
                     .map(EntityConverter::toDto)
                     .toList();
  }

  @Override
  public StatusDto addStatus(long projectId, String name) {
    List<StatusDto> statuses = getStatuses(projectId);
    // The list is sorted by rank, so the last entry holds the highest rank. With ranks 0 to 3 the
    // new status gets 4, and an empty project starts at 0. Gaps left by removed statuses are not
    // refilled.
    return addStatus(projectId, name, statuses.isEmpty() ? 0 : statuses.get(statuses.size() - 1).getRank() + 1);
  }

  @Override
  public StatusDto updateStatus(long id, String name) throws EntityNotFoundException {
    // Called only for its not-found check; the entity is then looked up again and renamed in
    // place.
    getStatus(id);
    Status status = daoHandler.getStatusHandler().find(id);
    status.setName(name);
    return EntityConverter.toDto(status);
  }

  @Override
  public void removeStatus(long id) throws EntityNotFoundException {
    Status status = daoHandler.getStatusHandler().find(id);
    if (status == null) {
      throw new EntityNotFoundException(id, Status.class);
    }
    // The replacement is the lowest-ranked other status of the same project. If none is left,
    // removal is refused, so a project's last status cannot be deleted.
    Status other = daoHandler.getStatusHandler()
                             .query("SELECT s FROM TaskStatus s WHERE s.project = ?1 AND s <> ?2 ORDER BY s.rank", status.getProject(), status)
                             .stream()
                             .findFirst()
                             .orElseThrow(() -> new IllegalArgumentException("task.status.last"));
    // Tasks are moved before the delete, so no task is left pointing at the removed status.
    daoHandler.getTaskHandler().query("SELECT t FROM TaskTask t WHERE t.status = ?1", status).forEach(task -> task.setStatus(other));
    daoHandler.getStatusHandler().delete(status);
  }

  private StatusDto addStatus(long projectId, String name, int rank) {
    Status status = new Status();
    status.setName(name);
    status.setRank(rank);
    status.setProject(daoHandler.getProjectHandler().find(projectId));
    return EntityConverter.toDto(daoHandler.getStatusHandler().create(status));
  }
}
