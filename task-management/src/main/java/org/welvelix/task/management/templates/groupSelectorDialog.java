/*
 * Wraps the groupSelectorDialog Groovy template as a typed Juzu Template with four parameters:
 * groups, membershipTypes, type and groupOnly. The injected TemplateService and the path go to the
 * base class, and DESCRIPTOR repeats the path with this class and the Groovy stub. Each Builder
 * setter records one value under its own name and returns the builder.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class groupSelectorDialog extends Template
{

   @javax.inject.Inject
   public groupSelectorDialog(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/groupSelectorDialog.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/groupSelectorDialog.gtmpl",
      513345466557271073L,
      org.welvelix.task.management.templates.groupSelectorDialog.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.groupSelectorDialog.Builder builder()
   {
      return new org.welvelix.task.management.templates.groupSelectorDialog.Builder();
   }

   /**
    * Narrows the base with() result to this class's Builder, so all four setters can be chained
    * after it.
    */
   @Override
   public org.welvelix.task.management.templates.groupSelectorDialog.Builder with()
   {
      return (org.welvelix.task.management.templates.groupSelectorDialog.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      /**
       * Binds the builder to its enclosing template instance through groupSelectorDialog.this, so
       * it can only be created from an existing template.
       */
      public Builder()
      {
         super(groupSelectorDialog.this);
      }

      public org.welvelix.task.management.templates.groupSelectorDialog.Builder groups(Object groups)
      {
         set("groups", groups);
         return this;
      }

      public org.welvelix.task.management.templates.groupSelectorDialog.Builder membershipTypes(Object membershipTypes)
      {
         set("membershipTypes", membershipTypes);
         return this;
      }

      public org.welvelix.task.management.templates.groupSelectorDialog.Builder type(Object type)
      {
         set("type", type);
         return this;
      }

      /**
       * groupOnly is taken as Object like the others, so a caller can pass a Boolean or any other
       * value without a compile error.
       */
      public org.welvelix.task.management.templates.groupSelectorDialog.Builder groupOnly(Object groupOnly)
      {
         set("groupOnly", groupOnly);
         return this;
      }
   }
}
