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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityTransaction;

import org.welvelix.commons.api.notification.NotificationContext;
import org.welvelix.commons.api.notification.channel.template.AbstractTemplateBuilder;
import org.welvelix.commons.api.notification.model.NotificationInfo;
import org.welvelix.commons.api.notification.model.PluginKey;
import org.welvelix.commons.persistence.impl.EntityManagerService;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.component.RequestLifeCycle;
import org.welvelix.portal.config.UserACL;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.task.integration.notification.MailTemplateProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the platform that hosts the add-on: it starts the container (and its Spring
 * context) on the user data file and the H2 database kept under {@code platform.home}, and serves on
 * the loopback address, port {@code platform.port}: the portal page of the task portlet
 * ({@code /portal/tasks}) and its permanent links, the MCP server ({@code POST /mcp}), the
 * notification service ({@code POST /notification/mail}) and the users' avatars. Each request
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
    McpEndpoint mcp = new McpEndpoint(container);
    PortalEndpoint portal = new PortalEndpoint();
    server.createContext("/mcp", exchange -> serve(exchange, mcp));
    server.createContext("/notification/mail", exchange -> serve(exchange, PlatformHost::mail));
    server.createContext("/portal/avatar/", exchange -> serve(exchange, PlatformHost::avatar));
    server.createContext(PortalEndpoint.PAGE, exchange -> serve(exchange, portal));
    server.createContext("/portal/permlink/", exchange -> serve(exchange, PlatformHost::permanentLink));
    server.start();
    System.out.println("Platform host serving on http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()); // NOSONAR
  }

  /**
   * The mail of a notification: its plugin ({@code plugin}), its recipient ({@code to}) and its
   * parameters (the others), built by the add-on's MailTemplateProvider; the reply is the message.
   */
  private static Reply mail(HttpExchange exchange, Map<String, List<String>> parameters, String user) {
    NotificationInfo notification = NotificationInfo.instance()
                                                    .setTo(parameters.get("to").get(0))
                                                    .key(PluginKey.key(parameters.get("plugin").get(0)));
    parameters.forEach((name, values) -> notification.with(name, values.get(0)));
    MailTemplateProvider provider = (MailTemplateProvider) container.getComponentInstanceOfType(MailTemplateProvider.class);
    AbstractTemplateBuilder builder = provider.getTemplateBuilder().get(notification.getKey());
    if (builder == null) {
      return new Reply(404, "text/plain", "No mail for the plugin " + notification.getKey().getId());
    }
    NotificationContext context = new NotificationContext();
    context.setNotificationInfo(notification);
    return new Reply(200, "application/json", JsonMapper.shared().writeValueAsString(builder.buildMessage(context)));
  }

  /** Where a permanent link leads: a task opens in the portlet, a project lists its tasks, a user shows his avatar. */
  private static Reply permanentLink(HttpExchange exchange, Map<String, List<String>> parameters, String user) {
    String[] object = exchange.getRequestURI().getPath().substring("/portal/permlink/".length()).split("/");
    Map<String, String[]> page = PortalEndpoint.page(parameters);
    String location = switch (object[0]) {
    case "task" -> PortalEndpoint.url("action", Map.of("juzu.op", new String[] { "TaskManagement.permalink" }, "taskId", new String[] { object[1] }), page);
    case "project" -> PortalEndpoint.url("resource", Map.of("juzu.op", new String[] { "TaskController.listTasks" }, "projectId", new String[] { object[1] }), page);
    default -> "/portal/avatar/" + object[1];
    };
    exchange.getResponseHeaders().set("Location", location);
    return new Reply(303, "text/plain", "");
  }

  /** A user's avatar: his initials. */
  private static Reply avatar(HttpExchange exchange, Map<String, List<String>> parameters, String user) {
    String name = exchange.getRequestURI().getPath().substring("/portal/avatar/".length());
    IdentityManager identityManager = (IdentityManager) container.getComponentInstanceOfType(IdentityManager.class);
    org.welvelix.social.core.identity.model.Identity identity = identityManager.getOrCreateIdentity(IdentityManager.ORGANIZATION, name);
    if (identity == null) {
      return new Reply(404, "text/plain", "Unknown user " + name);
    }
    String initials = Stream.of(identity.getProfile().getFullName().split(" ")).map(part -> part.substring(0, 1)).collect(Collectors.joining());
    return new Reply(200, "image/svg+xml", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"40\"><rect width=\"40\" height=\"40\" fill=\"#7a8a99\"/>"
        + "<text x=\"20\" y=\"26\" font-size=\"16\" text-anchor=\"middle\" fill=\"white\">" + initials + "</text></svg>");
  }

  /** Runs the endpoint in a request life cycle as the request's user; a failure rolls its writes back. */
  static void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
    Map<String, List<String>> parameters = parameters(exchange.getRequestURI().getRawQuery());
    if (!exchange.getRequestURI().getPath().startsWith("/mcp")
        && String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
      String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      parameters(form).forEach((name, values) -> parameters.computeIfAbsent(name, k -> new ArrayList<>()).addAll(values));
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
      } catch (Exception | Error e) { // NOSONAR the server answers whatever fails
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
    EntityManagerService service = (EntityManagerService) container.getComponentInstanceOfType(EntityManagerService.class);
    EntityTransaction transaction = service.getEntityManager().getTransaction();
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
