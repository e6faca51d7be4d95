package io.melbetro.mcp.server.util;

import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.model.SpaceScopeDeclaration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.PropertyNamingStrategies;
import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the MCP server's reader of a tool definitions file: {"tools": [{name, description,
 * input_schema, annotations, require_approval, space_scope}]}, snake_case keys.
 */
public class McpToolUtils {

  private static final JsonMapper MAPPER = JsonMapper.builder().propertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE).build();

  private McpToolUtils() {
  }

  @SuppressWarnings("unchecked")
  public static List<SimpleToolDefinition> parseToolDefinitions(URL url) throws IOException {
    List<SimpleToolDefinition> tools = new ArrayList<>();
    try (InputStream content = url.openStream()) {
      for (JsonNode tool : MAPPER.readTree(content).path("tools")) {
        JsonNode scope = tool.path("space_scope");
        tools.add(new SimpleToolDefinition(tool.path("name").asString(),
                                           tool.path("description").asString(),
                                           tool.path("input_schema").toString(),
                                           MAPPER.treeToValue(tool.path("annotations"), Map.class),
                                           tool.path("require_approval").asBoolean(false),
                                           scope.isObject() ? MAPPER.treeToValue(scope, SpaceScopeDeclaration.class) : null));
      }
    }
    return tools;
  }
}
