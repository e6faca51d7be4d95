/*
 * Wraps the confirmCloneTask Groovy template as a Juzu Template whose inner Builder lets callers
 * set taskId and msg by name before rendering. The constructor passes the injected TemplateService
 * and the template path to the base class, and DESCRIPTOR names the same path, this class and the
 * Groovy stub.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class confirmCloneTask extends Template
{

   @javax.inject.Inject
   public confirmCloneTask(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/confirmCloneTask.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/confirmCloneTask.gtmpl",
      6532702011679343981L,
      org.welvelix.task.management.templates.confirmCloneTask.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.confirmCloneTask.Builder builder()
   {
      return new org.welvelix.task.management.templates.confirmCloneTask.Builder();
   }

   /**
    * Narrows the base with() result to this class's Builder, so the taskId and msg setters can be
    * chained directly.
    */
   @Override
   public org.welvelix.task.management.templates.confirmCloneTask.Builder with()
   {
      return (org.welvelix.task.management.templates.confirmCloneTask.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(confirmCloneTask.this);
      }

      /**
       * The key string is the parameter name; a typo here would set a different parameter.
       */
      public org.welvelix.task.management.templates.confirmCloneTask.Builder taskId(Object taskId)
      {
         set("taskId", taskId);
         return this;
      }

      public org.welvelix.task.management.templates.confirmCloneTask.Builder msg(Object msg)
      {
         set("msg", msg);
         return this;
      }
   }
}
