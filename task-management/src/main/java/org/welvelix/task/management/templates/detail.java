/*
 * Wraps the detail Groovy template as a typed Juzu Template filled with a task model, the user's
 * timezone and a bundle. The injected TemplateService and the path are passed to the base
 * constructor, and DESCRIPTOR ties the same path to this class and the Groovy stub. Values reach
 * the template through the inner Builder's chained setters.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class detail extends Template
{

   @javax.inject.Inject
   public detail(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/detail.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/detail.gtmpl",
      2499586111779628392L,
      org.welvelix.task.management.templates.detail.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.detail.Builder builder()
   {
      return new org.welvelix.task.management.templates.detail.Builder();
   }

   /**
    * Narrows with() to this class's Builder, so taskModel, userTimezone and bundle can be chained.
    */
   @Override
   public org.welvelix.task.management.templates.detail.Builder with()
   {
      return (org.welvelix.task.management.templates.detail.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(detail.this);
      }

      /**
       * Keys are literal strings matching each setter's name; every value is taken as Object.
       */
      public org.welvelix.task.management.templates.detail.Builder taskModel(Object taskModel)
      {
         set("taskModel", taskModel);
         return this;
      }

      public org.welvelix.task.management.templates.detail.Builder userTimezone(Object userTimezone)
      {
         set("userTimezone", userTimezone);
         return this;
      }

      public org.welvelix.task.management.templates.detail.Builder bundle(Object bundle)
      {
         set("bundle", bundle);
         return this;
      }
   }
}
