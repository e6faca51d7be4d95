package io.melbetro.mcp.server.model;

/** Stand-in for the MCP server's refusal of a call outside an agent run's space. */
public class SpaceScopeRefusedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public SpaceScopeRefusedException(String message) {
    super(message);
  }
}
