/*
 * JPA entity for a task, stored in TASK_TASKS. It holds texts, a priority stored by ordinal, an
 * assignee with coworker and watcher sets in their own tables, dates and a completed flag. Labels
 * link to it through a many-to-many join table. The task has no direct project link: its status
 * points to the project, which is why queries filter on status.project.
 */
package org.welvelix.task.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity(name = "TaskTask")
@Table(name = "TASK_TASKS")
@Data
public class Task {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long        id;

  private String      title;

  @Column(length = 10000)
  private String      description;

  /** Stored by rank, so that ordering by priority puts HIGH last. */
  @Enumerated(EnumType.ORDINAL)
  private Priority    priority;

  private String      assignee;

  @ElementCollection
  @CollectionTable(name = "TASK_TASK_COWORKERS")
  private Set<String> coworker = new HashSet<>();

  /** The users who follow the task. */
  @ElementCollection
  @CollectionTable(name = "TASK_TASK_WATCHERS")
  private Set<String> watcher  = new HashSet<>();

  /**
   * The only path from a task to its project, used by queries such as t.status.project = ?1.
   */
  @ManyToOne
  private Status      status;

  private boolean     completed;

  @Column(name = "TASK_RANK")
  private int         rank;

  private String      createdBy;

  private Date        createdTime;

  private Date        startDate;

  private Date        endDate;

  private Date        dueDate;

  /**
   * Many-to-many, so the same label can sit on many tasks. Adding an equal label a second time
   * leaves the set unchanged.
   */
  @ManyToMany
  @JoinTable(name = "TASK_TASK_LABELS")
  private Set<Label>  labels   = new HashSet<>();

  /** The title and text of the description as search words. */
  @Column(length = 12000)
  private String      searchText;
}
