/*
 * Wraps watchComponent.gtmpl so a caller can inject it and render it with a task identifier and a
 * message, both set on the Builder before rendering.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class watchComponent extends Template {

  @Inject
  public watchComponent(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/task/management/templates/watchComponent.gtmpl");
  }

  /**
   * The descriptor is static, so it describes the template for the class as a whole. It names
   * GroovyTemplateStub as the stub type for the .gtmpl dialect.
   */
  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/watchComponent.gtmpl", -7466128032574674065L, watchComponent.class, GroovyTemplateStub.class);

  @Override
  public Builder builder() {
    return new Builder();
  }

  @Override
  public Builder with() {
    return (Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      super(watchComponent.this);
    }

    public Builder taskId(Object taskId) {
      set("taskId", taskId);
      return this;
    }

    public Builder msg(Object msg) {
      set("msg", msg);
      return this;
    }

  }
}
