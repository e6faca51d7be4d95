package org.welvelix.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityTransaction;

import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform that hosts the add-on: it starts the container (and its Spring
 * context) on the user data file and the H2 database kept under {@code platform.home}, and serves on
 * the loopback address, port {@code platform.port}: the MCP server ({@code POST /mcp}). Each request
 * runs in a request life cycle, as the user named by {@code ?user=} or by {@code platform.user}.
 */
public class PlatformHost {

  /** What an endpoint answers: a status, a content type and a body. */
  public record Reply(int status, String contentType, String body) {
  }

  /** One endpoint, called in the request's life cycle as its user. */
  public interface Endpoint {
    Reply serve(HttpExchange exchange, Map<String, List<String>> parameters, String user) throws Exception; // NOSONAR
  }

  private static PortalContainer container;

  public static void main(String[] args) throws Exception {
    Path home = Path.of(System.getProperty("platform.home", "target/platform")).toAbsolutePath();
    Files.createDirectories(home);
    Path data = home.resolve("platform-data.json");
    if (!Files.exists(data)) {
      try (InputStream content = PlatformHost.class.getResourceAsStream("/platform-data.json")) {
        Files.copy(content, data);
      }
    }
    System.getProperties().putIfAbsent("platform.data", data.toString());
    System.getProperties().putIfAbsent("platform.db.url", "jdbc:h2:file:" + home.resolve("db/platform"));
    container = PortalContainer.getInstance();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("platform.port", 8080)), 0);
    server.createContext("/mcp", exchange -> serve(exchange, new McpEndpoint(container)));
    server.start();
    System.out.println("Platform host serving on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()); // NOSONAR
  }

  /** Runs the endpoint in a request life cycle as the request's user; a failure rolls its writes back. */
  static void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
    Map<String, List<String>> parameters = parameters(exchange.getRequestURI().getRawQuery());
    if (exchange.getRequestURI().getPath().startsWith("/portal/")
        && "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
      parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach((name, values) -> parameters.computeIfAbsent(name,
                                                                                                                                                k -> new ArrayList<>())
                                                                                                                                .addAll(values));
    }
    String user = parameters.containsKey("user") ? parameters.get("user").get(0) : System.getProperty("platform.user", "root");
    Identity identity = ((UserACL) container.getComponentInstanceOfType(UserACL.class)).getUserIdentity(user);
    Reply reply;
    if (identity == null) {
      reply = new Reply(403, "text/plain", "Unknown user " + user);
    } else {
      RequestLifeCycle.begin(container);
      ConversationState.setCurrent(new ConversationState(identity));
      try {
        reply = endpoint.serve(exchange, parameters, user);
      } catch (Exception e) {
        e.printStackTrace(); // NOSONAR
        rollback();
        reply = new Reply(500, "text/plain", String.valueOf(e));
      } finally {
        ConversationState.setCurrent(null);
        RequestLifeCycle.end();
      }
    }
    byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", reply.contentType() + "; charset=UTF-8");
    exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  /** Marks the request's transaction to be rolled back at its end. */
  static void rollback() {
    EntityTransaction transaction = ((EntityManagerService) container.getComponentInstanceOfType(EntityManagerService.class)).getEntityManager()
                                                                                                                            .getTransaction();
    if (transaction.isActive()) {
      transaction.setRollbackOnly();
    }
  }

  /** The parameters of a query string or a form, each with its values in order. */
  static Map<String, List<String>> parameters(String encoded) {
    Map<String, List<String>> parameters = new LinkedHashMap<>();
    if (encoded != null && !encoded.isEmpty()) {
      for (String pair : encoded.split("&")) {
        int index = pair.indexOf('=');
        String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), StandardCharsets.UTF_8);
        parameters.computeIfAbsent(name, k -> new ArrayList<>())
                  .add(index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
      }
    }
    return parameters;
  }
}
