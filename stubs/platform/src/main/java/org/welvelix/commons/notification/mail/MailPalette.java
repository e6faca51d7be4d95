package org.welvelix.commons.notification.mail;

import java.util.Map;

/** Stand-in for the platform's mail palette: the colours a template context binds as MAIL_PALETTE. */
public class MailPalette {

  public static final String KEY = "MAIL_PALETTE";

  private MailPalette() {
  }

  @SuppressWarnings("unchecked")
  public static Map<String, String> of(Map<String, ?> templateContext) {
    return (Map<String, String>) templateContext.get(KEY);
  }
}
