package org.welvelix.task.util;

import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.TaskDto;

public class TaskUtil {

  private TaskUtil() {
  }

  /**
   * The creator, the assignee and the coworkers of a task may edit it, and so may those who may
   * see its project.
   */
  public static boolean hasEditPermission(TaskDto task, Identity identity) {
    if (identity == null) {
      return false;
    }
    String user = identity.getUserId();
    return user.equals(task.getCreatedBy()) || user.equals(task.getAssignee())
        || (task.getCoworker() != null && task.getCoworker().contains(user))
        || (task.getStatus() != null && task.getStatus().getProject().canView(identity));
  }
}
