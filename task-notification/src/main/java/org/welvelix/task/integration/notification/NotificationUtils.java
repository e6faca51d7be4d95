/*
 * Holds the typed keys of the string parameters that a task notification carries; the mail builder
 * reads each one by its key and treats an absent value as an empty string.
 */
package org.welvelix.task.integration.notification;

import org.welvelix.commons.api.notification.model.ArgumentLiteral;

/**
 * The parameters of a task notification.
 */
public class NotificationUtils {

  /**
   * User name of the author whose full name, avatar and profile link the mail shows.
   */
  public static final ArgumentLiteral<String> CREATOR          = new ArgumentLiteral<>(String.class, "creator");

  public static final ArgumentLiteral<String> ACTION_NAME      = new ArgumentLiteral<>(String.class, "actionName");

  /**
   * Used to build the task's redirect link in the mail.
   */
  public static final ArgumentLiteral<String> TASK_ID          = new ArgumentLiteral<>(String.class, "taskId");

  public static final ArgumentLiteral<String> TASK_NAME        = new ArgumentLiteral<>(String.class, "taskName");

  public static final ArgumentLiteral<String> TASK_DESCRIPTION = new ArgumentLiteral<>(String.class, "taskDescription");

  public static final ArgumentLiteral<String> PROJECT_ID       = new ArgumentLiteral<>(String.class, "projectId");

  public static final ArgumentLiteral<String> PROJECT_NAME     = new ArgumentLiteral<>(String.class, "projectName");

  /**
   * May contain HTML and user mentions; the mail rewrites the mentions into profile links.
   */
  public static final ArgumentLiteral<String> COMMENT_TEXT     = new ArgumentLiteral<>(String.class, "commentText");

  /**
   * Passed to the template as given, with no date formatting.
   */
  public static final ArgumentLiteral<String> DUE_DATE         = new ArgumentLiteral<>(String.class, "dueDate");

  /**
   * User name that the mail turns into a display name.
   */
  public static final ArgumentLiteral<String> ASSIGNEE         = new ArgumentLiteral<>(String.class, "assignee");

  /** User names, separated by commas. */
  public static final ArgumentLiteral<String> COWORKERS        = new ArgumentLiteral<>(String.class, "coworkers");

  /** User names, separated by commas. */
  public static final ArgumentLiteral<String> MENTIONED_USERS  = new ArgumentLiteral<>(String.class, "mentionedUsers");

  /**
   * Constants only; no instances.
   */
  private NotificationUtils() {
  }
}
