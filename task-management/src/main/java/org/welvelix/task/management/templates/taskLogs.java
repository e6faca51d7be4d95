/*
 * Lets callers render taskLogs.gtmpl by injecting this class and chaining Builder setters for the
 * log entries, a user map and a message bundle. Values are stored as untyped Object under keys
 * that must match the names the template reads.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class taskLogs extends Template {

  @Inject
  public taskLogs(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/task/management/templates/taskLogs.gtmpl");
  }

  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/taskLogs.gtmpl", 6153753687699256242L, taskLogs.class, GroovyTemplateStub.class);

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
      super(taskLogs.this);
    }

    /**
     * The setter shares its name with the enclosing class but only stores the "taskLogs"
     * parameter, returning this for chaining.
     */
    public Builder taskLogs(Object taskLogs) {
      set("taskLogs", taskLogs);
      return this;
    }

    public Builder userMap(Object userMap) {
      set("userMap", userMap);
      return this;
    }

    public Builder bundle(Object bundle) {
      set("bundle", bundle);
      return this;
    }

  }
}
