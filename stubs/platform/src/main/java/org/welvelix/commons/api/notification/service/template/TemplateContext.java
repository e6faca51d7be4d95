package org.welvelix.commons.api.notification.service.template;

import java.util.HashMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/** Stand-in for the platform's values of a notification template, for a plugin and a language. */
@Getter
@EqualsAndHashCode(callSuper = true)
public class TemplateContext extends HashMap<String, Object> {

  private static final long serialVersionUID = 1L;

  private final String      pluginId;

  private final String      language;

  public TemplateContext(String pluginId, String language) {
    this.pluginId = pluginId;
    this.language = language;
  }
}
