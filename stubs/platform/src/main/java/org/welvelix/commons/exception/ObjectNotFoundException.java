package org.welvelix.commons.exception;

/** Stand-in for the platform's checked "object not found" exception. */
public class ObjectNotFoundException extends Exception {

  private static final long serialVersionUID = 1L;

  public ObjectNotFoundException(String message) {
    super(message);
  }
}
