package org.welvelix.container;

/** Stand-in for the kernel's access to the current container. */
public class ExoContainerContext {

  private static PortalContainer current;

  private ExoContainerContext() {
  }

  public static void setCurrentContainer(PortalContainer container) {
    current = container;
  }

  public static PortalContainer getCurrentContainer() {
    return current == null ? PortalContainer.getInstance() : current;
  }

  public static <T> T getService(Class<T> type) {
    return type.cast(getCurrentContainer().getComponentInstanceOfType(type));
  }
}
