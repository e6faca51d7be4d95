package org.welvelix.task.service;

import java.util.List;

import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.dto.StatusDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface StatusService {

  /** The starting statuses of a new project, in column order. */
  List<StatusDto> createInitialStatuses(ProjectDto project);

  /** The first status of the project, null when it has none. */
  StatusDto getDefaultStatus(long projectId);

  StatusDto getStatus(long id) throws EntityNotFoundException;

  /** Adds a status after the project's last one. */
  StatusDto addStatus(long projectId, String name);

  StatusDto updateStatus(long id, String name) throws EntityNotFoundException;

  /** Removes the status, its tasks moved to the project's first other status. */
  void removeStatus(long id) throws EntityNotFoundException;

  /** The statuses of the project, in column order. */
  List<StatusDto> getStatuses(long projectId);
}
