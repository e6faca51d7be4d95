package juzu.impl.template.spi.juzu.dialect.gtmpl;

import groovy.text.GStringTemplateEngine;
import groovy.text.Template;

import java.io.IOException;
import java.util.Map;

/** Stand-in for the framework's Groovy template dialect: ${...} and &lt;% ... %&gt;, with Groovy's GStringTemplateEngine. */
public class GroovyTemplateStub {

  private final Template template;

  public GroovyTemplateStub(String text) {
    try {
      // The text is compiled here, at run time, as plain GString text, whereas Juzu compiles its
      // own template dialect when the application builds.
      template = new GStringTemplateEngine().createTemplate(text);
    } catch (ClassNotFoundException | IOException e) {
      throw new IllegalStateException("The template couldn't be compiled", e);
    }
  }

  public String render(Map<String, Object> binding) {
    return template.make(binding).toString();
  }
}
