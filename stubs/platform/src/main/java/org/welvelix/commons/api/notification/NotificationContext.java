package org.welvelix.commons.api.notification;

import org.welvelix.commons.api.notification.model.NotificationInfo;

import lombok.Data;

/** Stand-in for the platform's context of a notification being handled, and its failure if any. */
@Data
public class NotificationContext {
  private NotificationInfo notificationInfo;

  private Exception        exception;
}
