/*
 * Wraps the confirmDeleteComment Groovy template in a typed Juzu Template for a confirmation
 * carrying a comment id, a task id and a message. Injection supplies the TemplateService, which
 * the constructor forwards with the template path. DESCRIPTOR registers that path with this class
 * and GroovyTemplateStub, and the inner Builder collects the values by key.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class confirmDeleteComment extends Template
{

   @javax.inject.Inject
   public confirmDeleteComment(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/confirmDeleteComment.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/confirmDeleteComment.gtmpl",
      -993725437601557429L,
      org.welvelix.task.management.templates.confirmDeleteComment.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.confirmDeleteComment.Builder builder()
   {
      return new org.welvelix.task.management.templates.confirmDeleteComment.Builder();
   }

   /**
    * Casts the base builder to this class's Builder, so commentId, taskId and msg can be chained
    * after with().
    */
   @Override
   public org.welvelix.task.management.templates.confirmDeleteComment.Builder with()
   {
      return (org.welvelix.task.management.templates.confirmDeleteComment.Builder)super.with();
   }

   /**
    * Each setter stores its argument as an Object under the literal key shown and returns this, so
    * calls can be chained in any order.
    */
   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(confirmDeleteComment.this);
      }

      public org.welvelix.task.management.templates.confirmDeleteComment.Builder commentId(Object commentId)
      {
         set("commentId", commentId);
         return this;
      }

      public org.welvelix.task.management.templates.confirmDeleteComment.Builder taskId(Object taskId)
      {
         set("taskId", taskId);
         return this;
      }

      public org.welvelix.task.management.templates.confirmDeleteComment.Builder msg(Object msg)
      {
         set("msg", msg);
         return this;
      }
   }
}
