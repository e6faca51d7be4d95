package org.welvelix.commons.api.notification.channel.template;

import org.welvelix.commons.api.notification.NotificationContext;
import org.welvelix.commons.api.notification.model.MessageInfo;

/** Stand-in for the platform's builder of a channel's message for one notification plugin. */
public abstract class AbstractTemplateBuilder {

  public abstract MessageInfo buildMessage(NotificationContext context);
}
