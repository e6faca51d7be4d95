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

  /** Saves the name, description, colour, calendar flag, parent, managers and participators of the project. */
  ProjectDto updateProject(ProjectDto project) throws EntityNotFoundException;

  /** Removes the project with its tasks, statuses and labels; its children too, or else they go to its parent. */
  void removeProject(long id, boolean deleteChildren) throws EntityNotFoundException;

  /** A copy of the project, "Copy of" its name, with its statuses and labels, and its tasks when asked. */
  ProjectDto cloneProject(long id, boolean cloneTasks, String user) throws EntityNotFoundException;

  /** Hides the project in the user's project tree, or shows it again. */
  void hideProject(long projectId, String user, boolean hide) throws EntityNotFoundException;
}
