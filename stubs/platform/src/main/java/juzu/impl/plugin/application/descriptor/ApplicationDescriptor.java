package juzu.impl.plugin.application.descriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.RegexPatternTypeFilter;

import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;

import lombok.Getter;

/**
 * Stand-in for the framework's description of an application: the controller companions ("*_"
 * classes with a ControllerDescriptor DESCRIPTOR) found in its package.
 */
@Getter
public class ApplicationDescriptor {

  /** The companions by simple name. */
  private final Map<String, Class<?>>      companions  = new LinkedHashMap<>();

  private final List<ControllerDescriptor> controllers = new ArrayList<>();

  public static ApplicationDescriptor create(Class<?> application) throws ReflectiveOperationException {
    ApplicationDescriptor descriptor = new ApplicationDescriptor();
    ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
    scanner.addIncludeFilter(new RegexPatternTypeFilter(Pattern.compile(".*_")));
    for (BeanDefinition definition : scanner.findCandidateComponents(application.getPackageName())) {
      Class<?> companion = Class.forName(definition.getBeanClassName(), true, application.getClassLoader());
      if (companion.getField("DESCRIPTOR").get(null) instanceof ControllerDescriptor controller) {
        descriptor.companions.put(companion.getSimpleName(), companion);
        descriptor.controllers.add(controller);
      }
    }
    return descriptor;
  }
}
