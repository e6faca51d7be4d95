/*
 * Wraps the confirmDeleteTask Groovy template as a typed Juzu Template with taskId and msg
 * parameters. The injected TemplateService and the path reach the base class, and DESCRIPTOR
 * registers that path with this class and GroovyTemplateStub. The inner Builder sets each
 * parameter by name and chains.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class confirmDeleteTask extends Template
{

   @javax.inject.Inject
   public confirmDeleteTask(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/confirmDeleteTask.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/confirmDeleteTask.gtmpl",
      3374800462936709014L,
      org.welvelix.task.management.templates.confirmDeleteTask.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.confirmDeleteTask.Builder builder()
   {
      return new org.welvelix.task.management.templates.confirmDeleteTask.Builder();
   }

   /**
    * Casts the base result to this class's Builder, giving typed access to taskId and msg.
    */
   @Override
   public org.welvelix.task.management.templates.confirmDeleteTask.Builder with()
   {
      return (org.welvelix.task.management.templates.confirmDeleteTask.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(confirmDeleteTask.this);
      }

      /**
       * Records taskId under the key of the same name and returns the builder for the next call.
       */
      public org.welvelix.task.management.templates.confirmDeleteTask.Builder taskId(Object taskId)
      {
         set("taskId", taskId);
         return this;
      }

      public org.welvelix.task.management.templates.confirmDeleteTask.Builder msg(Object msg)
      {
         set("msg", msg);
         return this;
      }
   }
}
