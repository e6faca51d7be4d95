package io.melbetro.task.mcp.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jsoup.parser.Parser;

/**
 * Turns a task's HTML description into the plain text that the tools return.
 */
public class TaskDescriptionText {

  /** The longest description a task list returns. */
  public static final int MAX_LENGTH = 500;

  private TaskDescriptionText() {
  }

  /**
   * One line per block (headings, paragraphs, list items, line breaks), entities decoded, blanks
   * collapsed; null when no text is left.
   */
  public static String toPlainText(String html) {
    if (html == null) {
      return null;
    }
    String text = html.replaceAll("(?i)<br\\s*/?>|</?(p|div|h[1-6]|li|ol|ul|tr|table|blockquote|pre)\\b[^>]*>", "\n")
                      .replaceAll("<[^>]*>", "");
    String plain = Arrays.stream(Parser.unescapeEntities(text, false).split("\n"))
                         .map(line -> line.replaceAll("[\\s\\u00A0]+", " ").strip())
                         .filter(line -> !line.isEmpty())
                         .collect(Collectors.joining("\n"));
    return plain.isEmpty() ? null : plain;
  }

  /**
   * Cuts a text longer than {@link #MAX_LENGTH} at its last whitespace within the limit, or at the
   * limit without splitting a surrogate pair; a text that fits comes back as it is.
   */
  public static String cut(String text) {
    if (text == null || text.length() <= MAX_LENGTH) {
      return text;
    }
    for (int i = MAX_LENGTH; i >= 0; i--) {
      if (Character.isWhitespace(text.charAt(i))) {
        return text.substring(0, i).strip();
      }
    }
    return text.substring(0, Character.isHighSurrogate(text.charAt(MAX_LENGTH - 1)) ? MAX_LENGTH - 1 : MAX_LENGTH);
  }
}
