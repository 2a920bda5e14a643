/*
 * Offers two templates, clear light followed by clear dark, gathered once in a static block. The
 * first becomes the default, and the same shared list is returned to every caller.
 */
package com.renvinia.android;

import java.util.ArrayList;
import java.util.List;

public class TemplateProviderGames extends TemplateProvider
{
  private static final List<Template> TEMPLATES;
  private static final Template DEFAULT_TEMPLATE;

  public static final int OLD_BACKDROP_ID = 0x1;
  public static final int OLD_CARBON_DARK_ID = 0x4;
  public static final int OLD_CARBON_LIGHT_ID = 0x3;

  static {
    TEMPLATES = new ArrayList<>();
    TEMPLATES.add(CLEAR_LIGHT);
    TEMPLATES.add(CLEAR_DARK);

    DEFAULT_TEMPLATE = TEMPLATES.get(0);
  }

  @Override
  public List<Template> getSortedTemplates() {
    return TEMPLATES;
  }

  @Override
  public Template getDefaultTemplate() {
    return DEFAULT_TEMPLATE;
  }
}
