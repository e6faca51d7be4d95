package org.welvelix.task.service;

import java.util.List;

public interface UserService {

  /** The full name of a known user, else his user name. */
  String getDisplayName(String username);

  /** The user names of the users whose name or user name holds the text, by user name. */
  List<String> findUsers(String text);
}
