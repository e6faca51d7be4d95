package org.welvelix.commons.api.notification.model;

import lombok.Data;
import lombok.experimental.Accessors;

/** Stand-in for the platform's notification message: its recipient's address, subject and body. */
@Data
@Accessors(chain = true)
public class MessageInfo {
  private String to;

  private String subject;

  private String body;
}
