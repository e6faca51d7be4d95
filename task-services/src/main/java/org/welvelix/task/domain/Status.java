/*
 * JPA entity for one status column of a project, stored in TASK_STATUS. Its rank orders the
 * statuses, and the rank is stored in the STATUS_RANK column.
 */
package org.welvelix.task.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity(name = "TaskStatus")
@Table(name = "TASK_STATUS")
@Data
public class Status {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long    id;

  private String  name;

  @Column(name = "STATUS_RANK")
  private Integer rank;

  @ManyToOne
  private Project project;
}
