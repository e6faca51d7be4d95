/*
 * Wraps the editLabelDialog Groovy template as a typed Juzu Template that takes lblTree and lbl.
 * The constructor forwards the injected TemplateService and the template path, and DESCRIPTOR
 * registers that path with this class and GroovyTemplateStub. The inner Builder sets both
 * parameters by key through chained calls.
 */
package org.welvelix.task.management.templates;

import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class editLabelDialog extends Template
{

   @javax.inject.Inject
   public editLabelDialog(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/task/management/templates/editLabelDialog.gtmpl");
   }

   public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor(
      "/org/welvelix/task/management/templates/editLabelDialog.gtmpl",
      -8072063992258574875L,
      org.welvelix.task.management.templates.editLabelDialog.class,
      GroovyTemplateStub.class
   );

   @Override
   public org.welvelix.task.management.templates.editLabelDialog.Builder builder()
   {
      return new org.welvelix.task.management.templates.editLabelDialog.Builder();
   }

   /**
    * Returns the base builder cast to this class's Builder, so lblTree and lbl can be chained.
    */
   @Override
   public org.welvelix.task.management.templates.editLabelDialog.Builder with()
   {
      return (org.welvelix.task.management.templates.editLabelDialog.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         super(editLabelDialog.this);
      }

      /**
       * Stores the value under lblTree and returns this, so lbl can follow.
       */
      public org.welvelix.task.management.templates.editLabelDialog.Builder lblTree(Object lblTree)
      {
         set("lblTree", lblTree);
         return this;
      }

      public org.welvelix.task.management.templates.editLabelDialog.Builder lbl(Object lbl)
      {
         set("lbl", lbl);
         return this;
      }
   }
}
