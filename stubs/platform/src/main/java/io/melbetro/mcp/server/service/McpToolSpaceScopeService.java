package io.melbetro.mcp.server.service;

import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;
import io.melbetro.mcp.server.model.SpaceScopeRefusedException;
import io.melbetro.mcp.server.plugin.SpaceScopeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.welvelix.social.core.space.model.Space;
import org.welvelix.social.core.space.spi.SpaceService;

import tools.jackson.core.JacksonException;
import tools.jackson.core.StreamReadFeature;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the MCP server's enforcement of a tool's space scope on an agent run's call: only
 * the declared arguments, each once; the object or the space they name must be the run's space;
 * a write only on an approved proposal, for a user who holds the tool's space role in the run's space
 * (a run that names no user is judged on the rest alone).
 */
@Service
public class McpToolSpaceScopeService {

  private static final JsonMapper            STRICT = JsonMapper.builder().enable(StreamReadFeature.STRICT_DUPLICATE_DETECTION).build();

  private final ObjectProvider<SpaceScopeResolver> resolvers;

  @Autowired
  private SpaceService                       spaceService;

  public McpToolSpaceScopeService(ObjectProvider<SpaceScopeResolver> resolvers) {
    this.resolvers = resolvers;
  }

  public static boolean isReadTool(SimpleToolDefinition tool) {
    return tool.getAnnotations() != null && Boolean.TRUE.equals(tool.getAnnotations().get("readOnlyHint"));
  }

  /** The arguments, unchanged, when the call stays within the run's scope; refused otherwise. */
  public String enforce(String toolName, SimpleToolDefinition tool, String argumentsJson, ActingIdentity identity) {
    SpaceScopeDeclaration scope = tool.getSpaceScope();
    if (scope == null) {
      throw refusal(toolName, "is not available in a run limited to a space");
    }
    if (!isReadTool(tool) && identity.getOrigin() != Origin.PROPOSAL) {
      throw refusal(toolName, "changes data, which a run does only on an approved proposal");
    }
    if (!isReadTool(tool) && identity.getUserId() != null && !holdsRole(identity, scope.getSpaceRole())) {
      throw refusal(toolName, "changes data, which a run does only for a " + scope.getSpaceRole() + " of the run's space");
    }
    JsonNode arguments;
    try {
      arguments = STRICT.readTree(argumentsJson);
    } catch (JacksonException e) {
      throw refusal(toolName, "has arguments that are not one JSON object with distinct keys");
    }
    List<String> accepted = new ArrayList<>(scope.getAllowedArgs() == null ? List.of() : scope.getAllowedArgs());
    accepted.add(scope.isObjectKind() ? scope.getObjectArg() : scope.getSpaceArg());
    for (String name : arguments.propertyNames()) {
      if (!accepted.contains(name)) {
        throw refusal(toolName, "takes no argument '" + name + "' in a run limited to a space");
      }
      if (scope.getFalseOnlyArgs() != null && scope.getFalseOnlyArgs().contains(name) && arguments.get(name).asBoolean(true)) {
        throw refusal(toolName, "takes '" + name + "' only as false in a run limited to a space");
      }
    }
    if (scope.isObjectKind()) {
      String objectId = positiveId(arguments.get(scope.getObjectArg()));
      SpaceScopeResolver resolver = resolvers.orderedStream()
                                             .filter(candidate -> candidate.getName().equals(scope.getResolver()))
                                             .findFirst()
                                             .orElse(null);
      if (objectId == null || resolver == null || !Objects.equals(resolver.spaceOf(objectId), identity.getSpaceId())) {
        throw refusal(toolName, "names no object of the run's space in '" + scope.getObjectArg() + "'");
      }
    } else {
      JsonNode space = arguments.get(scope.getSpaceArg());
      boolean absent = space == null || space.isNull();
      if (absent ? !scope.isUseScopeWhenAbsent() : !String.valueOf(identity.getSpaceId()).equals(positiveId(space))) {
        throw refusal(toolName, "names another space than the run's in '" + scope.getSpaceArg() + "'");
      }
    }
    return argumentsJson;
  }

  /** A member role is held by the space's members and managers, any other role by its managers. */
  private boolean holdsRole(ActingIdentity identity, String role) {
    Space space = spaceService.getSpaceById(String.valueOf(identity.getSpaceId()));
    return space != null && (space.getManagers().contains(identity.getUserId())
        || "member".equals(role) && space.getMembers().contains(identity.getUserId()));
  }

  /** A positive whole number, or its canonical string, as a string; null for anything else. */
  private static String positiveId(JsonNode value) {
    String id = value == null || !(value.isIntegralNumber() || value.isString()) ? null : value.asString();
    return id != null && id.matches("[1-9]\\d*") ? id : null;
  }

  private static SpaceScopeRefusedException refusal(String toolName, String reason) {
    return new SpaceScopeRefusedException("The tool " + toolName + " " + reason);
  }
}
