package juzu.impl.plugin.controller.descriptor;

import java.util.List;

import juzu.impl.request.ControllerHandler;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the framework's description of a controller: its class and its handlers. */
@Getter
@AllArgsConstructor
public class ControllerDescriptor {

  private final Class<?>                   type;

  private final List<ControllerHandler<?>> handlers;
}
