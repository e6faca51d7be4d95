/*
 * Checks that the task notification mail templates take their colours from a palette rather than
 * from fixed literals. Two tests read the templates from disk. One compiles each template with
 * Groovy's GStringTemplateEngine and scans it for hard-coded colours. The other renders each
 * template with a palette bound under MAIL_PALETTE and a stub context. The other two tests run the
 * TaskCommentedPlugin builder of MailTemplateProvider with its static helpers mocked, and capture
 * the TemplateContext passed to processGroovy to inspect the bound palette and the comment text.
 */
package org.welvelix.task.integration.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import groovy.text.GStringTemplateEngine;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.welvelix.commons.api.notification.NotificationContext;
import org.welvelix.commons.api.notification.channel.template.AbstractTemplateBuilder;
import org.welvelix.commons.api.notification.model.MessageInfo;
import org.welvelix.commons.api.notification.model.NotificationInfo;
import org.welvelix.commons.api.notification.model.PluginKey;
import org.welvelix.commons.api.notification.plugin.NotificationPluginUtils;
import org.welvelix.commons.api.notification.service.template.TemplateContext;
import org.welvelix.commons.notification.mail.MailPalette;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.container.xml.InitParams;
import org.welvelix.portal.branding.BrandingService;
import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.identity.model.Profile;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.core.utils.MentionUtils;
import org.welvelix.social.notification.LinkProviderUtils;
import org.welvelix.social.notification.Utils;
import org.welvelix.task.service.UserService;
import org.junit.Test;
import org.mockito.MockedStatic;

/**
 * Each task mail takes its colours from {@link MailPalette}: it compiles, it reads the
 * palette, and it honours the colours of the palette it is rendered with.
 */
public class TaskMailPaletteTest {

  /**
   * This relative path resolves against the working directory of the test run, so the tests expect
   * to be launched from the module directory, next to the webapps module.
   */
  private static final Path TEMPLATES = Paths.get("../webapps/src/main/webapp/WEB-INF/notification/templates/mail");

  /**
   * The match is case-insensitive and has four alternatives: a bgcolor or background-color holding
   * one of four colours; a color of #333333 or #999999 not preceded by a letter or hyphen; #2f5e92
   * anywhere except right after replace("color: ; and a border declaration in px with either
   * border colour. For example, style="color: #333333" matches, while background-color: #333333
   * does not match the second alternative because of the hyphen before it, and replace("color:
   * #2f5e92" is also allowed.
   */
  private static final Pattern PALETTE_LITERAL =
      Pattern.compile("(?i)(bgcolor=\"|background-color:\\s*)#(ffffff|f9f9f9|f1f1f1|567ab6)"
          + "|(?<![a-z-])(?<!replace\\(\")color:\\s*#(333333|999999)"
          + "|(?<!replace\\(\"color: )#2f5e92"
          + "|border[a-z-]*:\\s*\\d+px solid\\s*#(d8d8d8|224886)");

  @Test
  public void everyMailTemplateCompilesAndReadsThePalette() throws Exception {
    List<Path> templates = templates();
    // The count is exact, so adding or removing a *Plugin.gtmpl file makes this test fail until
    // the number is updated.
    assertEquals("the seven task mails", 7, templates.size());
    for (Path template : templates) {
      String text = Files.readString(template, StandardCharsets.UTF_8);
      // createTemplate throws on a Groovy syntax error, which fails the test; the compiled result
      // itself is discarded.
      new GStringTemplateEngine().createTemplate(text);
      assertFalse(template + " keeps a palette colour as a literal", PALETTE_LITERAL.matcher(text).find());
      // This is a literal substring check, so the call must be written exactly as shown.
      assertTrue(template + " reads the palette", text.contains("MailPalette.of(_templateContext)"));
    }
  }

  @Test
  public void theBoundPaletteReachesEveryRenderedMail() throws Exception {
    // None of these values appears in PALETTE_LITERAL, so output that still holds a default colour
    // can be told apart from output that uses the palette.
    Map<String, String> palette = new HashMap<>();
    palette.put("surface", "#1E2328");
    palette.put("background", "#14181B");
    palette.put("text", "#E6EAEE");
    palette.put("secondaryText", "#9AA4AD");
    palette.put("link", "#5FA9AC");
    palette.put("border", "#3A4148");
    palette.put("primary", "#3F8487");

    for (Path template : templates()) {
      String html = render(template, palette);
      // The rendered HTML is included in the message so that a failure shows what the template
      // produced.
      assertTrue(template + ": " + html, html.contains("bgcolor=\"#1E2328\""));
      assertTrue(template + " link colour of the style block", html.contains("color: #5FA9AC;"));
      assertFalse(template + " keeps the light link colour", html.contains("#2f5e92"));
      assertFalse(template + " keeps a white surface", html.contains("bgcolor=\"#ffffff\""));
    }
  }

  /**
   * The builder binds the recipient's palette, and for a dark one leaves the forced black
   * of a comment to the palette's text colour.
   */
  @Test
  public void theBuilderBindsTheRecipientsPaletteAndColoursTheComment() throws Exception {
    TemplateContext templateContext = buildCommentMail("dark");

    // The mocked palette holds only surface, so the mode value read here comes from the code under
    // test.
    assertEquals("dark", MailPalette.of(templateContext).get("mode"));
    assertEquals("#1E2328", MailPalette.of(templateContext).get("surface"));

    // a forced black is left to the palette of the mail
    assertEquals("a black text is left to the palette's text colour", "<p>black</p>",
        templateContext.get("COMMENT_TEXT"));
  }

  @Test
  public void theCommentIsUntouchedForALightRecipient() throws Exception {
    TemplateContext templateContext = buildCommentMail("light");

    // For a light recipient the inline black style passes through unchanged.
    assertEquals("<p style=\"color:#000000\">black</p>", templateContext.get("COMMENT_TEXT"));
  }

  /**
   * Drives the real {@code TaskCommentedPlugin} builder end to end, with the comment as
   * {@code TaskCommentedPlugin} receives it, and captures the context handed to the
   * Groovy template.
   */
  private TemplateContext buildCommentMail(String mode) {
    BrandingService brandingService = mock(BrandingService.class);
    // Only the recipient "mary" is stubbed; any other user gets Mockito's default null for the
    // display mode.
    when(brandingService.getDisplayMode("mary")).thenReturn(mode);
    // The palette is returned only for the boolean matching the mode: true for "dark", false
    // otherwise. It is wrapped in a HashMap because Map.of gives an immutable map.
    when(brandingService.getMailPalette("dark".equals(mode))).thenReturn(new HashMap<>(
        Map.of("surface", "#1E2328")));

    IdentityManager identityManager = mock(IdentityManager.class);
    Identity identity = mock(Identity.class);
    Profile profile = mock(Profile.class);
    // Both overloads are stubbed, so either lookup path yields the same identity for every user.
    when(identityManager.getOrCreateIdentity(anyString(), anyString(), anyBoolean())).thenReturn(identity);
    when(identityManager.getOrCreateIdentity(anyString(), anyString())).thenReturn(identity);
    when(identity.getProfile()).thenReturn(profile);
    when(identity.getRemoteId()).thenReturn("mary");
    when(profile.getFullName()).thenReturn("Mary Smith");
    when(profile.getProperty("firstName")).thenReturn("Mary");

    NotificationInfo notification = NotificationInfo.instance().setTo("mary")
        .key(PluginKey.key("TaskCommentedPlugin"));
    // The comment carries an inline black colour, which the two comment tests check is either
    // removed or kept.
    notification.with(NotificationUtils.CREATOR.getKey(), "john")
        .with("taskName", "Task")
        .with("commentText", "<p style=\"color:#000000\">black</p>")
        .with(NotificationUtils.ACTION_NAME.getKey(), "comment");

    NotificationContext ctx = new NotificationContext();
    ctx.setNotificationInfo(notification);

    // The capture goes through an AtomicReference because the answer lambda can only assign to an
    // effectively final holder.
    AtomicReference<TemplateContext> rendered = new AtomicReference<>();
    // Each static mock lasts only for this try block and is released when the block closes, so the
    // stubs do not leak into other tests.
    try (MockedStatic<CommonsUtils> commonsUtils = mockStatic(CommonsUtils.class);
         MockedStatic<Utils> utils = mockStatic(Utils.class);
         MockedStatic<LinkProviderUtils> links = mockStatic(LinkProviderUtils.class);
         MockedStatic<NotificationPluginUtils> pluginUtils = mockStatic(NotificationPluginUtils.class);
         MockedStatic<MentionUtils> mentionUtils = mockStatic(MentionUtils.class);
         MockedStatic<org.welvelix.commons.notification.template.TemplateUtils> templateUtils =
             mockStatic(org.welvelix.commons.notification.template.TemplateUtils.class)) {
      commonsUtils.when(() -> CommonsUtils.getService(BrandingService.class)).thenReturn(brandingService);
      commonsUtils.when(() -> CommonsUtils.getService(IdentityManager.class)).thenReturn(identityManager);
      utils.when(Utils::getIdentityManager).thenReturn(identityManager);
      links.when(() -> LinkProviderUtils.getUserAvatarUrl((Profile) any())).thenReturn("/avatar");
      links.when(() -> LinkProviderUtils.getRedirectUrl(anyString(), anyString())).thenReturn("/redirect");
      links.when(LinkProviderUtils::getBaseUrl).thenReturn("http://host");
      pluginUtils.when(() -> NotificationPluginUtils.getLanguage("mary")).thenReturn("en");
      // Returning the first argument leaves the comment text unchanged by mention substitution.
      mentionUtils.when(() -> MentionUtils.substituteUsernames(anyString(), any(Locale.class)))
          .thenAnswer(call -> call.getArgument(0));
      templateUtils.when(
          () -> org.welvelix.commons.notification.template.TemplateUtils.processSubject(any(TemplateContext.class)))
          .thenReturn("subject");
      // processGroovy is replaced so that no template is rendered; it records the context it
      // receives and returns an empty body.
      templateUtils
          .when(() -> org.welvelix.commons.notification.template.TemplateUtils.processGroovy(any(TemplateContext.class)))
          .thenAnswer(call -> {
            rendered.set(call.getArgument(0));
            return "";
          });

      MailTemplateProvider provider = new MailTemplateProvider(new InitParams(), mock(UserService.class));
      // The builder is looked up by the same plugin key as the notification and cast to
      // AbstractTemplateBuilder, which exposes buildMessage.
      MessageInfo message = ((AbstractTemplateBuilder) provider.getTemplateBuilder()
          .get(PluginKey.key("TaskCommentedPlugin"))).buildMessage(ctx);

      // the builder finishes and reports no exception
      assertNotNull(message);
      // A null exception on the context shows that no failure was recorded while the message was
      // built.
      assertNull(ctx.getException());
    }
    // This returns null if processGroovy was never reached.
    return rendered.get();
  }

  private String render(Path template, Map<String, String> palette) throws Exception {
    StringWriter writer = new StringWriter();
    Map<String, Object> templateContext = new HashMap<>();
    // The palette sits inside the map bound as _templateContext, which is the object the templates
    // pass to MailPalette.of.
    templateContext.put("MAIL_PALETTE", palette);

    Map<String, Object> binding = new HashMap<>();
    binding.put("_ctx", new TemplateContextStub());
    binding.put("_templateContext", templateContext);
    binding.put("_writer", writer);
    for (String name : List.of("AVATAR",
                               "FIRST_NAME",
                               "TASK_DESCRIPTION",
                               "TASK_TITLE",
                               "TASK_URL",
                               "USER",
                               "PROFILE_URL",
                               "PROJECT_NAME",
                               "PROJECT_URL",
                               "COMMENT_TEXT",
                               "DUE_DATE",
                               "FOOTER_LINK",
                               "ACTION_NAME",
                               "AssignTask",
                               "listOfCoworker",
                               "coworkerTask",
                               "usersMentioned")) {
      // Each plain variable is bound to its lowercase name, for example TASK_TITLE to
      // "task_title", so the templates render without the real services.
      binding.put(name, name.toLowerCase());
    }

    new GStringTemplateEngine().createTemplate(Files.readString(template, StandardCharsets.UTF_8))
                               .make(binding)
                               .writeTo(writer);
    return writer.toString();
  }

  private List<Path> templates() throws IOException {
    try (Stream<Path> files = Files.list(TEMPLATES)) {
      // Files.list is not recursive and the stream must be closed, so the list is collected inside
      // the try block; only names ending in Plugin.gtmpl count as task mails.
      return files.filter(path -> path.toString().endsWith("Plugin.gtmpl")).toList();
    }
  }

  /**
   * The few calls the templates make, that are not answered with plain strings.
   */
  public static class TemplateContextStub {
    public String appRes(String key, Object... args) {
      // A key comes back in brackets, for example "[x]", so the output stays deterministic without
      // resource bundles.
      return "[" + key + "]";
    }

    public String escapeHTML(String text) {
      // Text is returned as is, without escaping.
      return text;
    }

    /**
     * Includes render nothing, so the test output holds only the template's own markup.
     */
    public void include(String path, Object templateContext) {
    }
  }
}
