/*
 * Binds the comments Groovy template to a typed Juzu Template, so callers fill its parameters
 * through named setters before rendering. The injected TemplateService and the resource path go to
 * the base class, and DESCRIPTOR repeats that path alongside GroovyTemplateStub. Each setter on
 * the inner Builder stores its value under a key of the same name and returns the builder for
 * chaining.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class comments extends Template
{

   @javax.inject.Inject
   public comments(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/comments.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/comments.gtmpl",
      3887605454849191065L,
      org.welvelix.task.management.templates.comments.class,
      GroovyTemplateStub.class
   );

   /**
    * Returns the typed Builder, so chained calls can reach commentCount, comments and currentUser.
    */
   @Override
   public org.welvelix.task.management.templates.comments.Builder builder()
   {
      return new org.welvelix.task.management.templates.comments.Builder();
   }

   @Override
   public org.welvelix.task.management.templates.comments.Builder with()
   {
      return (org.welvelix.task.management.templates.comments.Builder)super.with();
   }

   /**
    * Non-static inner class tied to its enclosing template through comments.this; values are taken
    * as Object, so the compiler does not check their types.
    */
   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(comments.this);
      }

      public org.welvelix.task.management.templates.comments.Builder commentCount(Object commentCount)
      {
         set("commentCount", commentCount);
         return this;
      }

      public org.welvelix.task.management.templates.comments.Builder comments(Object comments)
      {
         set("comments", comments);
         return this;
      }

      public org.welvelix.task.management.templates.comments.Builder currentUser(Object currentUser)
      {
         set("currentUser", currentUser);
         return this;
      }
   }
}
