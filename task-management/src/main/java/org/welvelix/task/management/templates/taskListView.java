/*
 * Wraps taskListView.gtmpl as an injectable template. Its Builder defines no named setters, so
 * this class passes the view no parameters of its own.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class taskListView extends Template {

  @Inject
  public taskListView(TemplateService templatePlugin) {
    // The TemplateService comes from injection, and the absolute resource path tells the base
    // class which .gtmpl to load.
    super(templatePlugin, "/org/welvelix/task/management/templates/taskListView.gtmpl");
  }

  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/taskListView.gtmpl", 3732406992104805618L, taskListView.class, GroovyTemplateStub.class);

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
      super(taskListView.this);
    }

  }
}
