package org.welvelix.task.service.impl;

import java.util.HashSet;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dao.DAOHandler;
import org.welvelix.task.domain.Project;
import org.welvelix.task.dto.ProjectDto;
import org.welvelix.task.exception.EntityNotFoundException;
import org.welvelix.task.service.ProjectService;
import org.welvelix.task.storage.EntityConverter;
import org.welvelix.task.util.TaskUtil;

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
    BeanUtils.copyProperties(project, entity, "id", "manager", "participator", "hiddenOn");
    entity.setParent(project.getParent() == null ? null : daoHandler.getProjectHandler().find(project.getParent().getId()));
    entity.setManager(project.getManager() == null ? new HashSet<>() : new HashSet<>(project.getManager()));
    entity.setParticipator(project.getParticipator() == null ? new HashSet<>() : new HashSet<>(project.getParticipator()));
    return EntityConverter.toDto(daoHandler.getProjectHandler().create(entity));
  }

  @Override
  public List<ProjectDto> getProjects(Identity identity, String name) {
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
  public void hideProject(long projectId, String user, boolean hide) throws EntityNotFoundException {
    Project project = daoHandler.getProjectHandler().find(projectId);
    if (project == null) {
      throw new EntityNotFoundException(projectId, Project.class);
    }
    if (hide) {
      project.getHiddenOn().add(user);
    } else {
      project.getHiddenOn().remove(user);
    }
  }
}
