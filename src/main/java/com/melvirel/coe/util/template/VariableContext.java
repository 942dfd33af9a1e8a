package com.melvirel.coe.util.template;

import com.eibus.xml.nom.Document;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named text values for rendering templates. A template refers to a value as
 * <code>${NAME}</code>. The document is where an {@link XmlTemplate} renders; text templates do
 * not need one.
 */
public class VariableContext
{
    /**
     * The variable reference syntax of all templates.
     */
    private static final Pattern pVariablePattern = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * The document in which XML templates are rendered.
     */
    private final Document dDoc;

    /**
     * The variable values by name.
     */
    private final Map<String, String> mVariables = new HashMap<String, String>();

    /**
     * Creates a new context.
     * 
     * @param dDoc The document in which XML templates are rendered. May be null for text
     *            templates.
     */
    public VariableContext(Document dDoc)
    {
        this.dDoc = dDoc;
    }

    /**
     * Sets a variable value.
     * 
     * @param sName The variable name.
     * @param sValue The value.
     */
    public void setVariable(String sName, String sValue)
    {
        mVariables.put(sName, sValue);
    }

    /**
     * Returns the document in which XML templates are rendered.
     * 
     * @return The document.
     */
    Document getDocument()
    {
        return dDoc;
    }

    /**
     * Replaces each variable reference in the text with its value.
     * 
     * @param sText The text.
     * @param bFailOnMissing If true, a reference to an unset variable throws, else it is left as
     *            it is.
     * @param bEscapeXml If true, the values are escaped for XML text and attribute values.
     * @return The text with the references replaced.
     */
    String replaceVariables(String sText, boolean bFailOnMissing, boolean bEscapeXml)
    {
        Matcher mMatcher = pVariablePattern.matcher(sText);
        StringBuffer sbResult = new StringBuffer();

        while (mMatcher.find())
        {
            String sValue = mVariables.get(mMatcher.group(1));

            if (sValue == null)
            {
                if (bFailOnMissing)
                {
                    throw new IllegalArgumentException("Template variable is not set: " + mMatcher.group(1));
                }
                sValue = mMatcher.group();
            }
            else if (bEscapeXml)
            {
                sValue = sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                               .replace("\"", "&quot;");
            }

            mMatcher.appendReplacement(sbResult, Matcher.quoteReplacement(sValue));
        }
        mMatcher.appendTail(sbResult);

        return sbResult.toString();
    }
}
