/*
 * Wraps the confirmDeleteLabel Groovy template as a typed Juzu Template that takes a label and a
 * bundle. The injected TemplateService and the path go to the base constructor, and DESCRIPTOR
 * pairs the same path with this class and GroovyTemplateStub. The inner Builder exposes one
 * chained setter per parameter.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class confirmDeleteLabel extends Template
{

   @javax.inject.Inject
   public confirmDeleteLabel(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/confirmDeleteLabel.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/confirmDeleteLabel.gtmpl",
      -7760973170657674742L,
      org.welvelix.task.management.templates.confirmDeleteLabel.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.confirmDeleteLabel.Builder builder()
   {
      return new org.welvelix.task.management.templates.confirmDeleteLabel.Builder();
   }

   /**
    * Returns the base with() result as this class's Builder, so label and bundle can be set
    * fluently.
    */
   @Override
   public org.welvelix.task.management.templates.confirmDeleteLabel.Builder with()
   {
      return (org.welvelix.task.management.templates.confirmDeleteLabel.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(confirmDeleteLabel.this);
      }

      /**
       * Stores the label under the key label; it is typed Object, so any value is accepted.
       */
      public org.welvelix.task.management.templates.confirmDeleteLabel.Builder label(Object label)
      {
         set("label", label);
         return this;
      }

      public org.welvelix.task.management.templates.confirmDeleteLabel.Builder bundle(Object bundle)
      {
         set("bundle", bundle);
         return this;
      }
   }
}
