package org.welvelix.task.service.impl;

import java.util.HashSet;

import org.springframework.beans.BeanUtils;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Project;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.storage.EntityConverter;

public class ProjectServiceImpl implements ProjectService {

  private final DAOHandler daoHandler;

  public ProjectServiceImpl(DAOHandler daoHandler) {
    this.daoHandler = daoHandler;
  }

  @Override
  public ProjectDto getProject(Long id) throws EntityNotFoundException {
    Project project = id == null ? null : daoHandler.getProjectHandler().find(id);
    if (project == null) {
      throw new EntityNotFoundException(id == null ? 0 : id, Project.class);
    }
    return EntityConverter.toDto(project);
  }

  @Override
  public ProjectDto createProject(ProjectDto project) {
    Project entity = new Project();
    BeanUtils.copyProperties(project, entity, "id", "manager", "participator");
    entity.setManager(project.getManager() == null ? new HashSet<>() : new HashSet<>(project.getManager()));
    entity.setParticipator(project.getParticipator() == null ? new HashSet<>() : new HashSet<>(project.getParticipator()));
    return EntityConverter.toDto(daoHandler.getProjectHandler().create(entity));
  }
}
