package org.welvelix.task.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

/** One action on a task, with its author and target (a status, a user, a project ...). */
@Entity(name = "TaskChangeLog")
@Table(name = "TASK_LOGS")
@Data
public class ChangeLog {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long   id;

  @ManyToOne
  private Task   task;

  private String author;

  private String actionName;

  private String target;

  private long   createdTime;
}
