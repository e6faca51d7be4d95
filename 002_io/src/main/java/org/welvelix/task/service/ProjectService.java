package org.welvelix.task.service;

import java.util.List;

import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;

public interface ProjectService {

  ProjectDto getProject(Long id) throws EntityNotFoundException;

  ProjectDto createProject(ProjectDto project);

  /** The projects the identity may see whose name holds the text (all for a blank one), by name. */
  List<ProjectDto> getProjects(Identity identity, String name);

  /** Hides the project in the user's project tree, or shows it again. */
  void hideProject(long projectId, String user, boolean hide) throws EntityNotFoundException;
}
