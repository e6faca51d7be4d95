/*
 * Builds the HTML mail for each task notification plugin. The constructor registers one
 * TemplateBuilder per name in PLUGINS, keyed by plugin key, and the notification framework reaches
 * them through getTemplateBuilder. buildMessage resolves the author and recipient identities,
 * reads the recipient's display mode and mail palette from branding, binds every task parameter
 * into a TemplateContext, then renders subject and body. The template comes from the
 * notification's plugin id and the recipient's language. The same builder class serves all
 * plugins, so each template receives the full set of variables whether it uses them or not.
 */
package org.welvelix.task.integration.notification;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.welvelix.commons.api.notification.NotificationContext;
import org.welvelix.commons.api.notification.channel.template.AbstractTemplateBuilder;
import org.welvelix.commons.api.notification.model.ArgumentLiteral;
import org.welvelix.commons.api.notification.model.MessageInfo;
import org.welvelix.commons.api.notification.model.NotificationInfo;
import org.welvelix.commons.api.notification.model.PluginKey;
import org.welvelix.commons.api.notification.plugin.NotificationPluginUtils;
import org.welvelix.commons.api.notification.service.template.TemplateContext;
import org.welvelix.commons.notification.mail.MailPalette;
import org.welvelix.commons.notification.template.TemplateUtils;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.container.xml.InitParams;
import org.welvelix.portal.branding.BrandingService;
import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.core.utils.MentionUtils;
import org.welvelix.social.notification.LinkProviderUtils;
import org.welvelix.social.notification.Utils;
import org.welvelix.task.service.UserService;

/**
 * The mails of the task notifications, one template builder a plugin; each mail takes the
 * recipient's palette.
 */
public class MailTemplateProvider {

  /**
   * Each name becomes a plugin key with its own builder; a plugin not listed here gets no mail
   * builder from this class.
   */
  public static final List<String>                   PLUGINS          = List.of("TaskAssignPlugin", "TaskCoworkerPlugin",
                                                                                "TaskMentionPlugin", "TaskDueDatePlugin",
                                                                                "TaskCompletedPlugin", "TaskEditionPlugin",
                                                                                "TaskCommentedPlugin");

  /**
   * Insertion-ordered, so entries follow the order of PLUGINS; filled once, in the constructor.
   */
  private final Map<PluginKey, AbstractTemplateBuilder> templateBuilders = new LinkedHashMap<>();

  private final UserService                          userService;

  public MailTemplateProvider(InitParams initParams, UserService userService) {
    this.userService = userService;
    // Every entry holds a separate instance of the same builder, so the rendering logic does not
    // vary by key.
    PLUGINS.forEach(plugin -> templateBuilders.put(PluginKey.key(plugin), new TemplateBuilder()));
  }

  /**
   * Returns the field itself, not a copy.
   */
  public Map<PluginKey, AbstractTemplateBuilder> getTemplateBuilder() {
    return templateBuilders;
  }

  /** Binds the notification's values, as the plugin's template reads them, and renders it. */
  private class TemplateBuilder extends AbstractTemplateBuilder {

    @Override
    public MessageInfo buildMessage(NotificationContext context) {
      NotificationInfo notification = context.getNotificationInfo();
      String to = notification.getTo();
      String language = NotificationPluginUtils.getLanguage(to);
      // The template is picked by the notification's own key, not by the map entry through which
      // this builder was reached, and it is paired with the recipient's language.
      TemplateContext templateContext = new TemplateContext(notification.getKey().getId(), language);
      IdentityManager identityManager = Utils.getIdentityManager();
      // The author is the creator parameter; when that parameter is absent, value supplies an
      // empty string as the name.
      Identity author = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, value(notification, NotificationUtils.CREATOR), true);
      Identity receiver = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, to, true);
      BrandingService brandingService = CommonsUtils.getService(BrandingService.class);
      String mode = brandingService.getDisplayMode(to);
      // Only the exact mode string dark selects the dark palette; any other mode, null included,
      // gets the light one. The mode itself is then stored in the palette map under the key mode.
      Map<String, String> palette = brandingService.getMailPalette("dark".equals(mode));
      palette.put("mode", mode);
      templateContext.put(MailPalette.KEY, palette);
      templateContext.put("FIRST_NAME", receiver.getProfile().getProperty("firstName"));
      templateContext.put("USER", author.getProfile().getFullName());
      templateContext.put("AVATAR", LinkProviderUtils.getUserAvatarUrl(author.getProfile()));
      templateContext.put("PROFILE_URL", LinkProviderUtils.getRedirectUrl("user", author.getRemoteId()));
      templateContext.put("TASK_TITLE", value(notification, NotificationUtils.TASK_NAME));
      templateContext.put("TASK_DESCRIPTION", value(notification, NotificationUtils.TASK_DESCRIPTION));
      templateContext.put("TASK_URL", LinkProviderUtils.getRedirectUrl("task", value(notification, NotificationUtils.TASK_ID)));
      templateContext.put("PROJECT_NAME", value(notification, NotificationUtils.PROJECT_NAME));
      templateContext.put("PROJECT_URL", LinkProviderUtils.getRedirectUrl("project", value(notification, NotificationUtils.PROJECT_ID)));
      templateContext.put("DUE_DATE", value(notification, NotificationUtils.DUE_DATE));
      templateContext.put("ACTION_NAME", value(notification, NotificationUtils.ACTION_NAME));
      templateContext.put("FOOTER_LINK", LinkProviderUtils.getBaseUrl());
      // Mentions are replaced with profile links in the recipient's language, and the comment is
      // empty when the parameter is absent. In dark mode the next statement then drops inline
      // color declarations set to #000000, #000 or black, case-insensitively and with an optional
      // semicolon. A property name preceded by a hyphen or word character is skipped, so
      // background-color stays. Any style attribute left empty is removed afterwards: for example
      // <p style="color:#000000"> becomes <p style=""> and then <p>.
      String comment = MentionUtils.substituteUsernames(value(notification, NotificationUtils.COMMENT_TEXT), Locale.forLanguageTag(language));
      // a dark mail shows the comment in its palette's text colour, not in a forced black
      templateContext.put("COMMENT_TEXT", "dark".equals(mode) ? comment.replaceAll("(?i)(?<![-\\w])color:\\s*(#000000|#000|black)\\s*;?", "")
                                                                       .replaceAll("\\s*style=\"\\s*\"", "")
                                                              : comment);
      // AssignTask and coworkerTask hold one display name each; the assignee lookup receives an
      // empty string when no assignee is set.
      templateContext.put("AssignTask", userService.getDisplayName(value(notification, NotificationUtils.ASSIGNEE)));
      // Coworkers and mentioned users arrive as comma-separated user names and are bound as a
      // comma-separated list of display names.
      templateContext.put("listOfCoworker", displayNames(value(notification, NotificationUtils.COWORKERS)));
      templateContext.put("coworkerTask", userService.getDisplayName(to));
      templateContext.put("usersMentioned", displayNames(value(notification, NotificationUtils.MENTIONED_USERS)));
      // Subject and body both read this context, so every variable must be bound before this
      // point.
      String subject = TemplateUtils.processSubject(templateContext);
      String body = TemplateUtils.processGroovy(templateContext);
      // The recipient address comes from the profile's email property, not from the notification's
      // to field.
      return new MessageInfo().setTo((String) receiver.getProfile().getProperty("email")).setSubject(subject).setBody(body);
    }

    /**
     * Absent parameters become empty strings, so no bound variable and no later split or
     * substitution receives null.
     */
    private String value(NotificationInfo notification, ArgumentLiteral<String> argument) {
      String value = notification.getValueOwnerParameter(argument.getKey());
      return value == null ? "" : value;
    }

    /**
     * Blank pieces are dropped and each name is trimmed before the lookup. For example "a, ,b,"
     * yields the display names of a and b joined by a comma and a space, and an empty input yields
     * an empty string.
     */
    private String displayNames(String usernames) {
      return Arrays.stream(usernames.split(",")).filter(name -> !name.isBlank()).map(name -> userService.getDisplayName(name.trim())).collect(Collectors.joining(", "));
    }
  }
}
