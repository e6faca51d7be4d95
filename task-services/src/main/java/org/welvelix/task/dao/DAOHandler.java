/*
 * Builds, from one EntityManagerService, the data access object of each stored task entity, and
 * exposes them through Lombok getters. Tasks and comments get their own handlers with extra
 * queries. Projects, statuses, change logs and labels use the generic DAO directly.
 */
package org.welvelix.task.dao;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.task.domain.ChangeLog;
import org.welvelix.task.domain.Label;
import org.welvelix.task.domain.Project;
import org.welvelix.task.domain.Status;

import lombok.Getter;

/**
 * The handlers of the stored task entities.
 */
@Getter
public class DAOHandler {

  private final TaskHandler                  taskHandler;

  private final CommentHandler               commentHandler;

  private final GenericDAO<Project, Long>    projectHandler;

  private final GenericDAO<Status, Long>     statusHandler;

  private final GenericDAO<ChangeLog, Long>  taskLogHandler;

  private final GenericDAO<Label, Long>      labelHandler;

  /**
   * Each handler asks this one service for its EntityManager at every call rather than holding
   * one.
   */
  public DAOHandler(EntityManagerService entityManagerService) {
    taskHandler = new TaskHandler(entityManagerService);
    commentHandler = new CommentHandler(entityManagerService);
    projectHandler = new GenericDAO<>(entityManagerService, Project.class);
    statusHandler = new GenericDAO<>(entityManagerService, Status.class);
    taskLogHandler = new GenericDAO<>(entityManagerService, ChangeLog.class);
    labelHandler = new GenericDAO<>(entityManagerService, Label.class);
  }
}
