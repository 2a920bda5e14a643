package com.renvinia.android;

import java.util.List;

/**
 * The templates an app offers for its detail view. Ids 1, 3 and 4 belonged to retired templates.
 */
public abstract class TemplateProvider {

    public static final Template CLEAR_LIGHT = new Template(2, "Clear Light");
    public static final Template CLEAR_DARK = new Template(5, "Clear Dark");

    public abstract List<Template> getSortedTemplates();

    public abstract Template getDefaultTemplate();
}
