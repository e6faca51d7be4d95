package io.melbetro.mcp.server.constant;

/** Stand-in for the MCP server's origin of an agent run: a mention (reads only) or an approved proposal. */
public enum Origin {
  MENTION, PROPOSAL
}
