package org.welvelix.commons.notification.template;

import groovy.text.GStringTemplateEngine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.welvelix.commons.api.notification.service.template.TemplateContext;

/**
 * Stand-in for the platform's rendering of notification mails: the plugin's template
 * {@code /WEB-INF/notification/templates/mail/<pluginId>.gtmpl} of the class path, rendered with
 * Groovy's GStringTemplateEngine; its subject the {@code Notification.subject.<pluginId>} of the
 * notification bundle, rendered the same way. The context's values are bound, with
 * {@code _templateContext} and a {@code _ctx} giving appRes and escapeHTML.
 */
public class TemplateUtils {

  public static final String BUNDLE = "locale.notification.template.Notification";

  private TemplateUtils() {
  }

  public static String processSubject(TemplateContext context) {
    return render(bundle(context).getString("Notification.subject." + context.getPluginId()), context);
  }

  public static String processGroovy(TemplateContext context) {
    try (InputStream template = TemplateUtils.class.getResourceAsStream("/WEB-INF/notification/templates/mail/" + context.getPluginId()
        + ".gtmpl")) {
      return render(new String(template.readAllBytes(), StandardCharsets.UTF_8), context);
    } catch (IOException e) {
      throw new IllegalStateException("The template of " + context.getPluginId() + " couldn't be read", e);
    }
  }

  private static String render(String template, TemplateContext context) {
    Map<String, Object> binding = new HashMap<>(context);
    binding.put("_templateContext", context);
    binding.put("_ctx", new Context(bundle(context)));
    try {
      return new GStringTemplateEngine().createTemplate(template).make(binding).toString();
    } catch (ClassNotFoundException | IOException e) {
      throw new IllegalStateException("The template of " + context.getPluginId() + " couldn't be rendered", e);
    }
  }

  private static ResourceBundle bundle(TemplateContext context) {
    return ResourceBundle.getBundle(BUNDLE, Locale.forLanguageTag(context.getLanguage()));
  }

  /** What templates call as _ctx. */
  public static class Context {
    private final ResourceBundle bundle;

    Context(ResourceBundle bundle) {
      this.bundle = bundle;
    }

    /** The bundle's text of the key, its {0}, {1} ... replaced by the arguments. */
    public String appRes(String key, Object... arguments) {
      return MessageFormat.format(bundle.getString(key), arguments);
    }

    public String escapeHTML(String text) {
      return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
  }
}
