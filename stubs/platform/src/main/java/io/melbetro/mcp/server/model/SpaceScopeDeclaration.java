package io.melbetro.mcp.server.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the MCP server's space scope of a tool: either the object kind (an argument naming
 * an object that a resolver maps to its space) or the space kind (an argument naming the space),
 * the other arguments allowed, those that may only be false, and the space role a write needs.
 */
@Data
public class SpaceScopeDeclaration {
  public static final String OBJECT = "object";

  public static final String SPACE  = "space";

  private String       kind;

  private String       objectArg;

  private String       resolver;

  private String       spaceArg;

  private boolean      useScopeWhenAbsent;

  private List<String> allowedArgs;

  private List<String> falseOnlyArgs;

  private String       spaceRole;

  public boolean isObjectKind() {
    return OBJECT.equals(kind);
  }

  public boolean isSpaceKind() {
    return SPACE.equals(kind);
  }

  /** Its kind names what it needs, and a write, only a write, names a space role. */
  public boolean isWellFormedFor(boolean write) {
    boolean kindWellFormed = isObjectKind() ? present(objectArg) && present(resolver) : isSpaceKind() && present(spaceArg);
    return kindWellFormed && write == present(spaceRole);
  }

  private static boolean present(String value) {
    return value != null && !value.isBlank();
  }
}
