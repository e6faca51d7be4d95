package org.welvelix.container.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the kernel's init parameters of a component, as its configuration gives them. */
public class InitParams {

  private final Map<String, ValueParam> params = new LinkedHashMap<>();

  public void addParameter(ValueParam param) {
    params.put(param.getName(), param);
  }

  public ValueParam getValueParam(String name) {
    return params.get(name);
  }
}
