/*
 * Runs each portlet phase in its own HTTP request, through proxies that answer only the methods
 * they map. Any other call to the portlet API throws UnsupportedOperationException, whereas a
 * portlet container implements the whole API.
 */
package org.welvelix.host;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceServingPortlet;
import javax.portlet.ResourceURL;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the portal: the portlet that {@code WEB-INF/portlet.xml} declares, on a plain page at
 * {@code /portal/tasks}. {@code juzu.phase=resource} serves a resource (a fragment or JSON),
 * {@code juzu.phase=action} processes an action then redirects to the render it asks for, or shows
 * the page it answers; anything else renders the page. The URLs the portlet builds come back here, with
 * the user when one was named and the space of a space's page ({@code space_group_id}).
 */
public class PortalEndpoint implements PlatformHost.Endpoint {

  public static final String PAGE = "/portal/tasks";

  private final Portlet      portlet;

  private final String       title;

  public PortalEndpoint() throws Exception {
    Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getResourceAsStream("/WEB-INF/portlet.xml"));
    portlet = (Portlet) Class.forName(descriptor.getElementsByTagName("portlet-class").item(0).getTextContent().trim())
                             .getConstructor()
                             .newInstance();
    title = descriptor.getElementsByTagName("title").item(0).getTextContent().trim();
    String name = descriptor.getElementsByTagName("portlet-name").item(0).getTextContent().trim();
    // The config answers only getPortletName. Any other call on it throws, such as
    // getInitParameter or getResourceBundle, unlike a container's PortletConfig.
    portlet.init(proxy(PortletConfig.class, Map.of("getPortletName", arguments -> name)));
  }

  @Override
  public PlatformHost.Reply serve(HttpExchange exchange, Map<String, List<String>> parameters, String user) throws Exception {
    String phase = parameters.containsKey("juzu.phase") ? parameters.get("juzu.phase").get(0) : "render";
    Map<String, String[]> page = page(parameters);
    Map<String, String[]> values = new LinkedHashMap<>();
    parameters.forEach((name, list) -> values.put(name, list.toArray(String[]::new)));
    values.remove("juzu.phase");
    values.remove("user");
    Map<String, Object> result = new HashMap<>(Map.of("status", "200", "type", "text/html"));
    StringWriter body = new StringWriter();
    Map<String, Function<Object[], Object>> request = Map.of("getParameter",
                                                            arguments -> values.containsKey(arguments[0]) ? values.get(arguments[0])[0] : null,
                                                            "getParameterValues",
                                                            arguments -> values.get(arguments[0]),
                                                            "getRemoteUser",
                                                            arguments -> user);
    Map<String, Function<Object[], Object>> response = Map.of("getWriter", arguments -> new PrintWriter(body, true),
                                                             "setContentType", arguments -> result.put("type", arguments[0]),
                                                             "setProperty", arguments -> result.put("status", arguments[1]),
                                                             "sendRedirect", arguments -> result.put("location", arguments[0]),
                                                             "setRenderParameters", arguments -> result.put("location", url("render", (Map<?, ?>) arguments[0], page)),
                                                             "createRenderURL", arguments -> portletUrl("render", page),
                                                             "createActionURL", arguments -> portletUrl("action", page),
                                                             "createResourceURL", arguments -> portletUrl("resource", page));
    Object portletResponse = Proxy.newProxyInstance(getClass().getClassLoader(),
                                                    new Class<?>[] { RenderResponse.class, ResourceResponse.class, ActionResponse.class },
                                                    (target, method, arguments) -> call(response, method.getName(), arguments));
    Object portletRequest = Proxy.newProxyInstance(getClass().getClassLoader(),
                                                   new Class<?>[] { RenderRequest.class, ResourceRequest.class, ActionRequest.class },
                                                   (target, method, arguments) -> call(request, method.getName(), arguments));
    if ("resource".equals(phase)) {
      ((ResourceServingPortlet) portlet).serveResource((ResourceRequest) portletRequest, (ResourceResponse) portletResponse);
    } else if ("action".equals(phase)) {
      portlet.processAction((ActionRequest) portletRequest, (ActionResponse) portletResponse);
    } else {
      portlet.render((RenderRequest) portletRequest, (RenderResponse) portletResponse);
    }
    // When an action asks for neither a render nor a redirect, what it wrote is shown as the page.
    // A portal would instead go on to render the portlet after the action.
    if (result.containsKey("location")) {
      exchange.getResponseHeaders().set("Location", (String) result.get("location"));
      return new PlatformHost.Reply(303, "text/plain", "");
    }
    int status = Integer.parseInt((String) result.get("status"));
    return "resource".equals(phase) ? new PlatformHost.Reply(status, (String) result.get("type"), body.toString())
                                    : new PlatformHost.Reply(status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                                        + "</title></head><body>" + body + "</body></html>");
  }

  private static Object call(Map<String, Function<Object[], Object>> methods, String name, Object[] arguments) {
    Function<Object[], Object> method = methods.get(name);
    if (method == null) {
      throw new UnsupportedOperationException(name);
    }
    return method.apply(arguments);
  }

  /** A URL of the page for a phase, its parameters set one by one, as a string its address. */
  private static Object portletUrl(String phase, Map<String, String[]> page) {
    Map<String, String[]> parameters = new LinkedHashMap<>();
    return Proxy.newProxyInstance(PortalEndpoint.class.getClassLoader(),
                                  new Class<?>[] { PortletURL.class, ResourceURL.class },
                                  (target, method, arguments) -> switch (method.getName()) {
                                  case "setParameter" -> parameters.put((String) arguments[0],
                                                                        arguments[1] instanceof String[] array ? array
                                                                                                                : new String[] { (String) arguments[1] });
                                  case "toString" -> url(phase, parameters, page);
                                  default -> throw new UnsupportedOperationException(method.getName());
                                  });
  }

  /** What the URLs of the page keep of a request: the user named, and the space of a space's page. */
  static Map<String, String[]> page(Map<String, List<String>> parameters) {
    return Stream.of("user", "space_group_id")
                 .filter(parameters::containsKey)
                 .collect(Collectors.toMap(name -> name, name -> new String[] { parameters.get(name).get(0) }));
  }

  static String url(String phase, Map<?, ?> parameters, Map<String, String[]> page) {
    StringBuilder url = new StringBuilder(PAGE).append("?juzu.phase=").append(phase);
    Map<Object, Object> kept = new LinkedHashMap<>(parameters);
    page.forEach(kept::putIfAbsent);
    kept.forEach((name, values) -> {
      for (String value : (String[]) values) {
        url.append('&').append(encode(name)).append('=').append(encode(value));
      }
    });
    return url.toString();
  }

  private static String encode(Object value) {
    return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> methods) {
    return (T) Proxy.newProxyInstance(PortalEndpoint.class.getClassLoader(), new Class<?>[] { type },
                                      (target, method, arguments) -> call(methods, method.getName(), arguments));
  }
}
