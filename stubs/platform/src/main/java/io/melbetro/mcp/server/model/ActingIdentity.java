package io.melbetro.mcp.server.model;

import io.melbetro.mcp.server.constant.Origin;

import lombok.Value;

/** Stand-in for the MCP server's identity of an agent run, limited to one space. */
@Value
public class ActingIdentity {
  String id;

  String name;

  Origin origin;

  Long   spaceId;

  public static ActingIdentity agent(String id, String name, Origin origin, Long spaceId) {
    return new ActingIdentity(id, name, origin, spaceId);
  }
}
