/*
 * JPA entity for a project, stored in TASK_PROJECTS. Projects form a tree through the parent link.
 * The manager, participator and hiddenOn sets each live in their own collection table. The manager
 * and participator entries are what ProjectDto.canView and canEdit match against an identity.
 * Access rights and per-user hiding are therefore plain string sets on this row.
 */
package org.welvelix.task.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity(name = "TaskProject")
@Table(name = "TASK_PROJECTS")
@Data
public class Project {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long        id;

  private String      name;

  @Column(length = 2000)
  private String      description;

  private String      color;

  private boolean     calendarIntegrated;

  /**
   * Null for a top-level project. ProjectServiceImpl.updateProject refuses any parent that would
   * close a loop.
   */
  @ManyToOne
  private Project     parent;

  /**
   * Either user names or "type:/group" role entries, as ProjectDto.matches reads them.
   */
  @ElementCollection
  @CollectionTable(name = "TASK_PROJECT_MANAGERS")
  private Set<String> manager      = new HashSet<>();

  @ElementCollection
  @CollectionTable(name = "TASK_PROJECT_PARTICIPATORS")
  private Set<String> participator = new HashSet<>();

  /** The users who hide the project in their project tree. */
  @ElementCollection
  @CollectionTable(name = "TASK_PROJECT_HIDDEN_ON")
  private Set<String> hiddenOn     = new HashSet<>();
}
