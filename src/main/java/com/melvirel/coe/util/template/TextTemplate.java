package com.melvirel.coe.util.template;

/**
 * A text with variable references, rendered with the values of a {@link VariableContext}.
 */
public class TextTemplate
{
    /**
     * The template text.
     */
    private final String sText;

    /**
     * Whether rendering fails on a reference to an unset variable.
     */
    private final boolean bFailOnMissing;

    /**
     * Creates a new template.
     * 
     * @param sText The template text.
     * @param bFailOnMissing Whether rendering fails on a reference to an unset variable.
     */
    private TextTemplate(String sText, boolean bFailOnMissing)
    {
        this.sText = sText;
        this.bFailOnMissing = bFailOnMissing;
    }

    /**
     * Creates a template from a text.
     * 
     * @param sText The template text.
     * @param bFailOnMissing If true, rendering throws IllegalArgumentException for a reference to
     *            a variable that the context does not hold; if false, such a reference is left as
     *            it is.
     * @return The template.
     */
    public static TextTemplate createFromString(String sText, boolean bFailOnMissing)
    {
        return new TextTemplate(sText, bFailOnMissing);
    }

    /**
     * Renders the template.
     * 
     * @param vcContext The variable values.
     * @return The text with each variable reference replaced by its value.
     */
    public String renderTemplate(VariableContext vcContext)
    {
        return vcContext.replaceVariables(sText, bFailOnMissing, false);
    }
}
