package org.welvelix.container;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;

/**
 * Stand-in for the platform's kernel container. It reads every {@code conf/portal/configuration.xml}
 * of the class path: {@code <component>} (key, type, init-params) and
 * {@code <external-component-plugins>}, whose plugins are handed to their target's set-method.
 * Components are created on first use by their widest constructor, arguments taken from the
 * container. A Spring context scanning {@code io.melbetro} (profile {@code mcp-server}) holds every
 * component as a bean; a type the kernel does not declare is looked up there.
 */
public class PortalContainer {

  private static PortalContainer          instance;

  private final Map<Class<?>, Element>    declarations = new LinkedHashMap<>();

  private final List<Element>             plugins      = new ArrayList<>();

  private final Map<Class<?>, Object>     components   = new HashMap<>();

  private AnnotationConfigApplicationContext spring;

  private PortalContainer() throws Exception {
    for (URL url : Collections.list(getClass().getClassLoader().getResources("conf/portal/configuration.xml"))) {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream()).getDocumentElement();
      for (Element component : children(root, "component")) {
        declarations.put(Class.forName(text(component, "key", text(component, "type", null))), component);
      }
      plugins.addAll(children(root, "external-component-plugins"));
    }
  }

  public static synchronized PortalContainer getInstance() {
    if (instance == null) {
      try {
        instance = new PortalContainer();
      } catch (Exception e) {
        throw new IllegalStateException("The container configuration couldn't be read", e);
      }
      ExoContainerContext.setCurrentContainer(instance);
      instance.startSpring();
    }
    return instance;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void startSpring() {
    spring = new AnnotationConfigApplicationContext();
    spring.getEnvironment().setActiveProfiles("mcp-server");
    declarations.keySet().forEach(key -> spring.registerBean((Class) key, () -> getComponentInstanceOfType(key)));
    spring.scan("io.melbetro");
    spring.refresh();
  }

  public synchronized Object getComponentInstanceOfType(Class<?> type) {
    Class<?> key = declarations.containsKey(type) ? type
                                                  : declarations.keySet().stream().filter(type::isAssignableFrom).findFirst().orElse(null);
    if (key == null) {
      return spring == null ? null : spring.getBeanProvider(type).getIfAvailable();
    }
    Object component = components.get(key);
    if (component == null) {
      Element declaration = declarations.get(key);
      component = create(text(declaration, "type", null), declaration);
      components.put(key, component);
      for (Element plugin : plugins) {
        if (key.getName().equals(text(plugin, "target-component", null))) {
          for (Element componentPlugin : children(plugin, "component-plugin")) {
            addPlugin(component, componentPlugin);
          }
        }
      }
    }
    return component;
  }

  private void addPlugin(Object component, Element declaration) {
    try {
      Object plugin = create(text(declaration, "type", null), declaration);
      String name = text(declaration, "name", null);
      if (name != null) {
        plugin.getClass().getMethod("setName", String.class).invoke(plugin, name);
      }
      String setMethod = text(declaration, "set-method", null);
      Method method = Stream.of(component.getClass().getMethods())
                            .filter(m -> m.getName().equals(setMethod) && m.getParameterCount() == 1
                                && m.getParameterTypes()[0].isInstance(plugin))
                            .findFirst()
                            .orElseThrow();
      method.invoke(component, plugin);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("The plugin " + text(declaration, "name", null) + " couldn't be added", e);
    }
  }

  private Object create(String type, Element declaration) {
    try {
      Constructor<?> constructor = Stream.of(Class.forName(type).getConstructors())
                                         .max(Comparator.comparingInt(Constructor::getParameterCount))
                                         .orElseThrow();
      Class<?>[] types = constructor.getParameterTypes();
      Object[] arguments = new Object[types.length];
      for (int i = 0; i < types.length; i++) {
        arguments[i] = types[i] == InitParams.class ? initParams(declaration) : getComponentInstanceOfType(types[i]);
      }
      return constructor.newInstance(arguments);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("The component " + type + " couldn't be created", e);
    }
  }

  private static InitParams initParams(Element declaration) {
    InitParams params = new InitParams();
    NodeList valueParams = declaration.getElementsByTagName("value-param");
    for (int i = 0; i < valueParams.getLength(); i++) {
      ValueParam param = new ValueParam();
      param.setName(text((Element) valueParams.item(i), "name", null));
      param.setValue(text((Element) valueParams.item(i), "value", null));
      params.addParameter(param);
    }
    return params;
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> children = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element element && element.getTagName().equals(name)) {
        children.add(element);
      }
    }
    return children;
  }

  private static String text(Element parent, String name, String defaultValue) {
    List<Element> found = children(parent, name);
    return found.isEmpty() ? defaultValue : found.get(0).getTextContent().trim();
  }
}
