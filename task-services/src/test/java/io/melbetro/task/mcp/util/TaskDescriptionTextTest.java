/*
 * Checks how TaskDescriptionText turns HTML task descriptions into plain text and shortens long
 * text to at most 500 characters. The cut prefers whitespace as the cut point and never splits a
 * surrogate pair.
 */
package io.melbetro.task.mcp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskDescriptionTextTest {

  @Test
  public void anHtmlDescriptionIsReadAsOneLinePerBlock() {
    String html = "<div><h3>Deal</h3>"
        + "<p>Contact:&nbsp; <a href=\"/portal/dw/profile/john\">@john</a>  &lt;CTO&gt;</p>"
        + "<p>&nbsp;</p>"
        + "<ol><li>Users: 500</li><li>Size: 50&nbsp;k&euro;</li></ol>"
        + "Planning: Q1<br/>Signature: Q2</div>";

    // Each block and each br becomes one line, and the empty paragraph gives none. Entities are
    // decoded, and a non-breaking space next to a space collapses to one space.
    assertEquals("Deal\nContact: @john <CTO>\nUsers: 500\nSize: 50 k€\nPlanning: Q1\nSignature: Q2",
                 TaskDescriptionText.toPlainText(html));
  }

  @Test
  public void aDescriptionWithoutTextHasNone() {
    assertNull(TaskDescriptionText.toPlainText(null));
    assertNull(TaskDescriptionText.toPlainText("  "));
    // Markup holding only non-breaking spaces and line breaks counts as no text.
    assertNull(TaskDescriptionText.toPlainText("<p>&nbsp;</p><p><br></p>"));
  }

  @Test
  public void aTextThatFitsIsNotCut() {
    String text = "a".repeat(499) + " ";
    // Exactly 500 characters fit, so the same instance comes back.
    assertSame(text, TaskDescriptionText.cut(text));
    assertNull(TaskDescriptionText.cut(null));
  }

  @Test
  public void aLongTextIsCutAtAWordOrLineBoundary() {
    // words separated by spaces: the cut falls on the last space before the limit
    String words = "abcdefgh ".repeat(60);
    // The spaces sit at indexes 9k+8, and the last one not past 500 is at 494. The cut keeps 55
    // words without the trailing space.
    assertEquals("abcdefgh ".repeat(55).strip(), TaskDescriptionText.cut(words));

    // a line break before the limit is a cut point
    String lines = "x".repeat(495) + "\nlonger-than-the-rest";
    assertEquals("x".repeat(495), TaskDescriptionText.cut(lines));

    // whitespace right at the limit
    String exact = "y".repeat(500) + " tail";
    assertEquals("y".repeat(500), TaskDescriptionText.cut(exact));
  }

  @Test
  public void aTextWithoutWhitespaceIsNeverCutInsideASurrogatePair() {
    String plain = "z".repeat(600);
    assertEquals(500, TaskDescriptionText.cut(plain).length());

    // a surrogate pair straddling the limit
    String emoji = "z".repeat(499) + "\uD83D\uDE00" + "z".repeat(50);
    String cut = TaskDescriptionText.cut(emoji);
    // The high surrogate sits at index 499 with its low half at 500, so the cut falls before the
    // pair, leaving 499 characters.
    assertEquals(499, cut.length());
    assertTrue(Character.isLowSurrogate(cut.charAt(cut.length() - 1))
            || !Character.isHighSurrogate(cut.charAt(cut.length() - 1)));
  }

}
