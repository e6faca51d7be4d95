package io.melbetro.mcp.server.plugin;

/**
 * Stand-in for the MCP server's resolver plug-in: maps the object an agent names to the id of the
 * space that owns it.
 */
public interface SpaceScopeResolver {

  String getName();

  Long spaceOf(String objectId);
}
