package juzu.impl.plugin.template;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;

/**
 * Stand-in for the framework's templates: a template of the class path rendered with its
 * values, the application's controller companions (TaskController_ ...) and a {@code _ctx} whose
 * {@code include(name)} renders another template of its folder with the same values and whose
 * {@code escape(value)} escapes a text for HTML.
 */
public class TemplateService {

  private final Map<String, Class<?>>           companions;

  private final Map<String, GroovyTemplateStub> stubs = new ConcurrentHashMap<>();

  public TemplateService(Map<String, Class<?>> companions) {
    this.companions = companions;
  }

  public String render(String path, Map<String, Object> parameters) {
    Map<String, Object> binding = new HashMap<>(companions);
    binding.putAll(parameters);
    binding.put("_ctx", new Context(path.substring(0, path.lastIndexOf('/') + 1), parameters));
    return stubs.computeIfAbsent(path, TemplateService::compile).render(binding);
  }

  private static GroovyTemplateStub compile(String path) {
    try (InputStream text = TemplateService.class.getResourceAsStream(path)) {
      return new GroovyTemplateStub(new String(text.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException | NullPointerException e) {
      throw new IllegalStateException("The template " + path + " couldn't be read", e);
    }
  }

  /** What templates call as _ctx. */
  public class Context {
    private final String              folder;

    private final Map<String, Object> parameters;

    Context(String folder, Map<String, Object> parameters) {
      this.folder = folder;
      this.parameters = parameters;
    }

    public String include(String name) {
      return render(folder + name + ".gtmpl", parameters);
    }

    public String escape(Object value) {
      return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
  }
}
