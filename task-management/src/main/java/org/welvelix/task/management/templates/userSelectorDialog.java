/*
 * Backs the user selector dialog template. An injected instance hands out a Builder that carries
 * the user list, search keyword, type and filter, plus paging state. totalPage, currentPage and
 * hasNext are set independently, and nothing here derives one from the others. A caller showing
 * page 3 of 3 must therefore pass hasNext false itself.
 */
package org.welvelix.task.management.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class userSelectorDialog extends Template {

  @Inject
  public userSelectorDialog(TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/task/management/templates/userSelectorDialog.gtmpl");
  }

  public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/task/management/templates/userSelectorDialog.gtmpl", 9097315269394446566L, userSelectorDialog.class, GroovyTemplateStub.class);

  @Override
  public Builder builder() {
    return new Builder();
  }

  @Override
  public Builder with() {
    return (Builder) super.with();
  }

  public class Builder extends Template.Builder {

    /**
     * Passing userSelectorDialog.this binds the Builder's parameters to this template instance
     * rather than to a new one.
     */
    public Builder() {
      super(userSelectorDialog.this);
    }

    /**
     * Any Object is accepted, and the type the template expects for users is not checked here.
     */
    public Builder users(Object users) {
      set("users", users);
      return this;
    }

    public Builder type(Object type) {
      set("type", type);
      return this;
    }

    public Builder keyword(Object keyword) {
      set("keyword", keyword);
      return this;
    }

    public Builder filter(Object filter) {
      set("filter", filter);
      return this;
    }

    public Builder totalPage(Object totalPage) {
      set("totalPage", totalPage);
      return this;
    }

    public Builder currentPage(Object currentPage) {
      set("currentPage", currentPage);
      return this;
    }

    public Builder hasNext(Object hasNext) {
      set("hasNext", hasNext);
      return this;
    }

  }
}
