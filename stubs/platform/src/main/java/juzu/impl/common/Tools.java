package juzu.impl.common;

import java.lang.reflect.Method;

/** Stand-in for the framework's reflection helper. */
public class Tools {

  private Tools() {
  }

  /** The public method of these exact parameter types, null when there is none. */
  public static Method safeGetMethod(Class<?> type, String name, Class<?>... parameterTypes) {
    try {
      return type.getMethod(name, parameterTypes);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
