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

  /** The statuses of the project, in column order. */
  List<StatusDto> getStatuses(long projectId);
}
