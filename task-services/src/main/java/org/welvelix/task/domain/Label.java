/*
 * JPA entity for a named, coloured label owned by one project. Tasks carry labels through Task's
 * many-to-many TASK_TASK_LABELS join table.
 */
package org.welvelix.task.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

/** A label of a project, which its tasks may carry. */
@Entity(name = "TaskLabel")
@Table(name = "TASK_LABELS")
@Data
public class Label {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long    id;

  private String  name;

  private String  color;

  @ManyToOne
  private Project project;
}
