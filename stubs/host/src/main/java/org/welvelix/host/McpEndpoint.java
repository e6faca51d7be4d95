/*
 * Answers each MCP request with a single JSON-RPC reply and keeps no session. Unlike an MCP
 * server, it has no initialize handshake, no ping and no notifications: any method other than
 * tools/list is run as tools/call.
 */
package org.welvelix.host;

import io.melbetro.mcp.server.constant.Origin;
import io.melbetro.mcp.server.model.ActingIdentity;
import io.melbetro.mcp.server.model.SimpleToolDefinition;
import io.melbetro.mcp.server.service.McpToolSpaceScopeService;
import io.melbetro.mcp.server.util.McpToolUtils;
import io.melbetro.task.mcp.TaskMcpTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.welvelix.container.PortalContainer;

import com.sun.net.httpserver.HttpExchange;

import tools.jackson.core.JsonParser;
import tools.jackson.core.JsonToken;
import tools.jackson.core.TokenStreamContext;
import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;
import tools.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the platform's MCP server: JSON-RPC 2.0 {@code tools/list} and {@code tools/call}
 * over the tools of ai-tool-definitions.json, each call handed to the TaskMcpTool method of the same
 * name (camel case), its arguments to the parameters of the same names. With {@code ?origin=} and
 * {@code ?space=}, the call is an agent run's, first enforced against the tool's space scope.
 */
public class McpEndpoint implements PlatformHost.Endpoint {

  private static final JsonMapper                MAPPER = JsonMapper.shared();

  private final PortalContainer                  container;

  private final Map<String, SimpleToolDefinition> definitions;

  public McpEndpoint(PortalContainer container) throws java.io.IOException {
    this.container = container;
    definitions = McpToolUtils.parseToolDefinitions(TaskMcpTool.class.getResource("/ai-tool-definitions.json"))
                              .stream()
                              .collect(Collectors.toMap(SimpleToolDefinition::getName, Function.identity(), (a, b) -> a, LinkedHashMap::new));
  }

  @Override
  public PlatformHost.Reply serve(HttpExchange exchange, Map<String, List<String>> parameters, String user) throws java.io.IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    JsonNode request = MAPPER.readTree(body);
    ObjectNode response = MAPPER.createObjectNode().put("jsonrpc", "2.0").set("id", request.get("id"));
    try {
      response.set("result", "tools/list".equals(request.path("method").asString()) ? list() : call(request.path("params"), body, parameters, user));
    } catch (Exception e) {
      Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
      // An MCP server reports a tool's own failure as a result with isError set to true. Here
      // every failure, an unknown tool included, becomes a JSON-RPC error with code -32000.
      response.putObject("error").put("code", -32000).put("message", String.valueOf(cause.getMessage()));
      PlatformHost.rollback();
    }
    return new PlatformHost.Reply(200, "application/json", response.toString());
  }

  private JsonNode list() {
    ObjectNode result = MAPPER.createObjectNode();
    definitions.values().forEach(tool -> result.withArray("tools")
                                               .addObject()
                                               .put("name", tool.getName())
                                               .put("description", tool.getDescription())
                                               .<ObjectNode> set("inputSchema", MAPPER.readTree(tool.getInputSchema()))
                                               .set("annotations", MAPPER.valueToTree(tool.getAnnotations())));
    return result;
  }

  /** The text of params.arguments as it was sent, repeated keys included; "{}" when absent. */
  private static String rawArguments(String body) {
    try (JsonParser parser = MAPPER.createParser(body)) {
      for (JsonToken token = parser.nextToken(); token != null; token = parser.nextToken()) {
        TokenStreamContext context = parser.streamReadContext();
        if (token == JsonToken.START_OBJECT && context.getNestingDepth() == 3 && "arguments".equals(context.getParent().currentName())
            && "params".equals(context.getParent().getParent().currentName())) {
          int start = (int) parser.currentTokenLocation().getCharOffset();
          parser.skipChildren();
          return body.substring(start, (int) parser.currentTokenLocation().getCharOffset() + 1);
        }
      }
      return "{}";
    }
  }

  private JsonNode call(JsonNode params, String body, Map<String, List<String>> parameters, String user) throws Exception { // NOSONAR
    String name = params.path("name").asString();
    SimpleToolDefinition tool = definitions.get(name);
    if (tool == null) {
      throw new IllegalArgumentException("Unknown tool " + name);
    }
    ObjectNode arguments = params.has("arguments") ? (ObjectNode) params.get("arguments") : MAPPER.createObjectNode();
    if (parameters.containsKey("origin")) {
      Long space = Long.valueOf(parameters.get("space").get(0));
      McpToolSpaceScopeService scopeService = (McpToolSpaceScopeService) container.getComponentInstanceOfType(McpToolSpaceScopeService.class);
      scopeService.enforce(name,
                           tool,
                           rawArguments(body),
                           ActingIdentity.agent("agent", "Agent", Origin.valueOf(parameters.get("origin").get(0)), space).withUserId(user));
      if (tool.getSpaceScope().isSpaceKind() && !arguments.hasNonNull(tool.getSpaceScope().getSpaceArg())) {
        arguments.put(tool.getSpaceScope().getSpaceArg(), space);
      }
    }
    String methodName = Stream.of(name.split("_")).map(word -> word.substring(0, 1).toUpperCase() + word.substring(1)).collect(Collectors.joining());
    Method method = Stream.of(TaskMcpTool.class.getMethods())
                          .filter(m -> m.getName().equalsIgnoreCase(methodName))
                          .findFirst()
                          .orElseThrow(() -> new IllegalStateException("No method for the tool " + name));
    Parameter[] declared = method.getParameters();
    Object[] values = new Object[declared.length];
    for (int i = 0; i < declared.length; i++) {
      JsonNode value = arguments.get(declared[i].getName().replaceAll("([A-Z])", "_$1").toLowerCase());
      values[i] = value == null || value.isNull() ? null : MAPPER.treeToValue(value, declared[i].getType());
    }
    Object result = method.invoke(container.getComponentInstanceOfType(TaskMcpTool.class), values);
    ObjectNode content = MAPPER.createObjectNode();
    content.withArray("content").addObject().put("type", "text").put("text", MAPPER.writeValueAsString(result));
    return content;
  }
}
