package org.welvelix.task.service;

public interface UserService {

  /** The full name of a known user, else his user name. */
  String getDisplayName(String username);
}
