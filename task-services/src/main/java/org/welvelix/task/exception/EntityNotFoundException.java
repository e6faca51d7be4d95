/*
 * Checked error for an id that has no entity. The message reads, for example, "Project with id 5
 * is not found".
 */
package org.welvelix.task.exception;

public class EntityNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public EntityNotFoundException(long id, Class<?> entityType) {
    super(entityType.getSimpleName() + " with id " + id + " is not found");
  }
}
