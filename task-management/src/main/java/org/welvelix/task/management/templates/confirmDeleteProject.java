/*
 * Wraps the confirmDeleteProject Groovy template in a typed Juzu Template fed with pid and msg.
 * The constructor receives the TemplateService by injection and passes it on with the template
 * path, which DESCRIPTOR repeats along with this class and the Groovy stub. Builder setters record
 * values under matching keys.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class confirmDeleteProject extends Template
{

   @javax.inject.Inject
   public confirmDeleteProject(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/confirmDeleteProject.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/confirmDeleteProject.gtmpl",
      -8884587323032264464L,
      org.welvelix.task.management.templates.confirmDeleteProject.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.confirmDeleteProject.Builder builder()
   {
      return new org.welvelix.task.management.templates.confirmDeleteProject.Builder();
   }

   /**
    * Narrows with() to this class's Builder, so pid and msg can be chained.
    */
   @Override
   public org.welvelix.task.management.templates.confirmDeleteProject.Builder with()
   {
      return (org.welvelix.task.management.templates.confirmDeleteProject.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(confirmDeleteProject.this);
      }

      /**
       * Sets the pid parameter; returning this lets msg follow in the same expression.
       */
      public org.welvelix.task.management.templates.confirmDeleteProject.Builder pid(Object pid)
      {
         set("pid", pid);
         return this;
      }

      public org.welvelix.task.management.templates.confirmDeleteProject.Builder msg(Object msg)
      {
         set("msg", msg);
         return this;
      }
   }
}
