package org.welvelix.task.service;

import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface ProjectService {

  ProjectDto getProject(Long id) throws EntityNotFoundException;

  ProjectDto createProject(ProjectDto project);
}
