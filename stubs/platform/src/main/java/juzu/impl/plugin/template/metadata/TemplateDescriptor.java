package juzu.impl.plugin.template.metadata;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the framework's description of a typed template: its path, class and dialect. */
@Getter
@AllArgsConstructor
public class TemplateDescriptor {

  private final String   path;

  private final long     version;

  private final Class<?> type;

  private final Class<?> stubType;
}
