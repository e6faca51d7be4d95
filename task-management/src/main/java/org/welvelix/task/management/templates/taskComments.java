/*
 * Binds taskComments.gtmpl to an injectable Java type. The TemplateService and the resource path
 * go to the base Template, and builder() or with() hand back a Builder whose setters store a task
 * model and a message bundle for the template to read.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class taskComments extends Template {

  @Inject
  public taskComments(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/task/management/templates/taskComments.gtmpl");
  }

  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/taskComments.gtmpl", -8647095478366376849L, taskComments.class, GroovyTemplateStub.class);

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
      // Builder is an inner class, so this call passes the enclosing template instance, and each
      // Builder fills in parameters for that template.
      super(taskComments.this);
    }

    public Builder taskModel(Object taskModel) {
      set("taskModel", taskModel);
      return this;
    }

    public Builder bundle(Object bundle) {
      set("bundle", bundle);
      return this;
    }

  }
}
