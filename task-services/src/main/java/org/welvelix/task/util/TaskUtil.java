package org.welvelix.task.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.task.dto.TaskDto;
import org.welvelix.task.service.TaskService;

public class TaskUtil {

  private TaskUtil() {
  }

  /** The user of the thread's conversation, null without one. */
  public static String getCurrentUser() {
    ConversationState state = ConversationState.getCurrent();
    return state == null ? null : state.getIdentity().getUserId();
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

  /**
   * Those who may edit a task may see it, and so may the users its comments mention and the
   * members of the administrators' group.
   */
  public static boolean hasViewPermission(TaskService taskService, TaskDto task, Identity identity) {
    if (identity == null) {
      return false;
    }
    String user = identity.getUserId();
    return hasEditPermission(task, identity) || taskService.getMentionedUsers(task.getId()).contains(user)
        || taskService.getCoworker(task.getId()).contains(user)
        || identity.isMemberOf(CommonsUtils.getService(UserACL.class).getAdminGroups());
  }

  /**
   * The entries of a project's managers or participators that name the identity: the user, and
   * "type:group" and "*:group" for each of his memberships.
   */
  public static List<String> getPermissions(Identity identity) {
    List<String> permissions = new ArrayList<>(List.of(identity.getUserId()));
    identity.getMemberships().forEach(membership -> {
      permissions.add(membership.toString());
      permissions.add("*:" + membership.getGroup());
    });
    return permissions;
  }

  /**
   * The words of a text, lower-cased and without accents: every character that is neither a
   * letter nor a digit separates words. Empty for null.
   */
  public static String toSearchWords(String text) {
    if (text == null) {
      return "";
    }
    return Normalizer.normalize(text, Normalizer.Form.NFD)
                     .replaceAll("\\p{M}", "")
                     .toLowerCase(Locale.ROOT)
                     .replaceAll("[^\\p{L}\\p{Nd}]+", " ")
                     .trim();
  }
}
