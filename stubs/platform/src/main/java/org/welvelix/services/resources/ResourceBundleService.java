package org.welvelix.services.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/** Stand-in for the platform's resource bundles: the .properties bundles of the class path. */
public class ResourceBundleService {

  public ResourceBundle getResourceBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale);
  }
}
