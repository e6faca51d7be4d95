/*
 * Exposes taskFilter.gtmpl as an injectable template whose Builder collects the nine values the
 * filter view reads. Each setter stores its argument with set under a fixed key and returns the
 * same Builder, so calls chain before rendering. Every value is an untyped Object, so the key name
 * is all that links a setter to the template.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class taskFilter extends Template {

  @Inject
  public taskFilter(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/task/management/templates/taskFilter.gtmpl");
  }

  /**
   * The path here repeats the one passed to the constructor, so both must change together if the
   * resource moves.
   */
  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/taskFilter.gtmpl", 7352922927414344713L, taskFilter.class, GroovyTemplateStub.class);

  @Override
  public Builder builder() {
    return new Builder();
  }

  @Override
  public Builder with() {
    // The cast holds only if the base with() returns the Builder made by builder() above;
    // otherwise it would throw ClassCastException.
    return (Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      super(taskFilter.this);
    }

    public Builder taskService(Object taskService) {
      set("taskService", taskService);
      return this;
    }

    public Builder userService(Object userService) {
      set("userService", userService);
      return this;
    }

    public Builder filterLabel(Object filterLabel) {
      set("filterLabel", filterLabel);
      return this;
    }

    /**
     * status and filterStatus are separate keys, so setting one leaves the other unset.
     */
    public Builder status(Object status) {
      set("status", status);
      return this;
    }

    public Builder filterStatus(Object filterStatus) {
      set("filterStatus", filterStatus);
      return this;
    }

    public Builder filterAssignee(Object filterAssignee) {
      set("filterAssignee", filterAssignee);
      return this;
    }

    public Builder filterDueDate(Object filterDueDate) {
      set("filterDueDate", filterDueDate);
      return this;
    }

    public Builder bundle(Object bundle) {
      set("bundle", bundle);
      return this;
    }

    public Builder filterData(Object filterData) {
      set("filterData", filterData);
      return this;
    }

  }
}
