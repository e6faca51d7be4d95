package io.melbetro.mcp.server.model;

import io.melbetro.mcp.server.constant.Origin;

import lombok.Value;
import lombok.With;

/** Stand-in for the MCP server's identity of an agent run, limited to one space, for the user who asked it. */
@Value
public class ActingIdentity {
  String id;

  String name;

  Origin origin;

  Long   spaceId;

  @With
  String userId;

  public static ActingIdentity agent(String id, String name, Origin origin, Long spaceId) {
    return new ActingIdentity(id, name, origin, spaceId, null);
  }
}
