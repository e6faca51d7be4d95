package juzu.template;

import java.util.HashMap;
import java.util.Map;

import juzu.Response;
import juzu.impl.plugin.template.TemplateService;

/** Stand-in for the framework's typed template: its path, and a builder of its values that renders it. */
public abstract class Template {

  private final TemplateService templateService;

  private final String          path;

  protected Template(TemplateService templateService, String path) {
    this.templateService = templateService;
    this.path = path;
  }

  public Builder builder() {
    return new Builder(this);
  }

  public Builder with() {
    return builder();
  }

  public Response.Content ok() {
    return with().ok();
  }

  public static class Builder {
    private final Template            template;

    private final Map<String, Object> parameters = new HashMap<>();

    public Builder(Template template) {
      this.template = template;
    }

    public Builder set(String name, Object value) {
      parameters.put(name, value);
      return this;
    }

    public Response.Content ok() {
      return Response.ok(template.templateService.render(template.path, parameters));
    }
  }
}
