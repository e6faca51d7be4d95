/*
 * Renders the commented-task mail through the provider registered in the running portal container.
 * It checks the address, subject, palette, greeting, task link and rewritten comment. The expected
 * values depend on the container's user data: the recipient must be in dark display mode, because
 * only then is the inline black colour stripped from the comment.
 */
package org.welvelix.task.integration.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.welvelix.commons.api.notification.NotificationContext;
import org.welvelix.commons.api.notification.model.MessageInfo;
import org.welvelix.commons.api.notification.model.NotificationInfo;
import org.welvelix.commons.api.notification.model.PluginKey;
import org.welvelix.container.PortalContainer;

public class MailTemplateProviderTest {

  @Test
  public void theCommentMailIsRenderedInTheRecipientsPalette() {
    // Needs a started container with the provider registered as a component.
    MailTemplateProvider provider = (MailTemplateProvider) PortalContainer.getInstance().getComponentInstanceOfType(MailTemplateProvider.class);
    NotificationContext context = new NotificationContext();
    // The title holds angle brackets, and the comment holds an inline black colour and a mention,
    // so escaping, stripping and mention substitution are all exercised.
    context.setNotificationInfo(NotificationInfo.instance()
                                                .setTo("mary")
                                                .key(PluginKey.key("TaskCommentedPlugin"))
                                                .with(NotificationUtils.CREATOR.getKey(), "john")
                                                .with(NotificationUtils.TASK_ID.getKey(), "5")
                                                .with(NotificationUtils.TASK_NAME.getKey(), "Plan <Q1>")
                                                .with(NotificationUtils.COMMENT_TEXT.getKey(), "<p style=\"color:#000000\">Ask @mary</p>"));

    MessageInfo message = provider.getTemplateBuilder().get(PluginKey.key("TaskCommentedPlugin")).buildMessage(context);

    assertEquals("mary@localhost", message.getTo());
    // The subject keeps the raw title, while the body, checked below, shows it HTML-escaped.
    assertEquals("John Smith commented on a task: Plan <Q1>", message.getSubject());
    assertTrue(message.getBody(), message.getBody().contains("bgcolor=\"#1E2328\""));
    assertTrue(message.getBody().contains("Hello Mary,"));
    assertTrue(message.getBody().contains("commented on the task <a href=\"http://localhost:8080/portal/permlink/task/5\">Plan &lt;Q1&gt;</a>"));
    // The empty style attribute is gone entirely and the mention has become a profile link showing
    // the full name.
    assertTrue(message.getBody().contains("<p>Ask <a href=\"http://localhost:8080/portal/permlink/user/mary\">Mary Williams</a></p>"));
  }
}
