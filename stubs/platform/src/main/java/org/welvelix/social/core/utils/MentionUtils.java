package org.welvelix.social.core.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welvelix.social.core.identity.model.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.notification.LinkProviderUtils;
import org.welvelix.social.notification.Utils;

/** Stand-in for the platform's mentions: "@user" of a known user becomes a link to him, with his name. */
public class MentionUtils {

  private static final Pattern MENTION = Pattern.compile("@([\\w.-]+)");

  private MentionUtils() {
  }

  public static String substituteUsernames(String text, Locale locale) {
    Matcher mention = MENTION.matcher(text);
    StringBuilder substituted = new StringBuilder();
    while (mention.find()) {
      Identity identity = Utils.getIdentityManager().getOrCreateIdentity(IdentityManager.ORGANIZATION, mention.group(1));
      mention.appendReplacement(substituted,
                                Matcher.quoteReplacement(identity == null ? mention.group()
                                                                          : "<a href=\"" + LinkProviderUtils.getRedirectUrl("user", mention.group(1))
                                                                              + "\">" + identity.getProfile().getFullName() + "</a>"));
    }
    return mention.appendTail(substituted).toString();
  }
}
