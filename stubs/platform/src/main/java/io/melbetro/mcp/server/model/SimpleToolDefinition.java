package io.melbetro.mcp.server.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/** Stand-in for the MCP server's definition of a tool, read from a tool definitions file. */
@Data
@AllArgsConstructor
public class SimpleToolDefinition {
  private String                name;

  private String                description;

  /** The JSON schema of the tool's arguments. */
  private String                inputSchema;

  private Map<String, Object>   annotations;

  private boolean               requireApproval;

  private SpaceScopeDeclaration spaceScope;
}
