package com.melvirel.coe.actester.impl;

import com.melvirel.coe.actester.ISoapRequestTemplate;
import com.melvirel.coe.util.template.XmlTemplate;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

/**
 * Wrapper for a single JMS connector SOAP request.
 * 
 */
public class SoapRequestTemplate implements ISoapRequestTemplate
{
    /**
     * Template for the SOAP request XML.
     */
    XmlTemplate xtRequestTemplate;

    /**
     * Template for the SOAP method definition.
     */
    XmlTemplate xtMethodDefinitionTemplate;

    /**
     * Constructs a SOAP request wrapper from the given XML block. An example of the XML block format is given below.
     * 
     * <pre>
     * &lt;soap-request id=&quot;SC1&quot;&gt;
     *     &lt;request-xml&gt;&lt;!-- The request message --&gt;&lt;/request-xml&gt;
     *     &lt;implementation&gt;&lt;!-- Generic request message, the method definition for the SOAP request --&gt;&lt;/implementation&gt;
     * &lt;/soap-request&gt;
     * </pre>
     * 
     * <p>
     * The request XML must also be wrapped with a root element.
     * 
     * @param xConfigRoot The XML configuration root to read the <code>request</code> element from.
     */
    public SoapRequestTemplate(int xConfigRoot)
    {
        // The implementation element must be a direct child of the configuration root.
        int xMethodDef = Node.getElement(xConfigRoot, "implementation");
        // Only the first element inside request-xml becomes the template. This is why the request
        // must sit under a single wrapper root.
        int xRequest = Find.firstMatch(xConfigRoot, "<><request-xml><>");

        xtRequestTemplate = XmlTemplate.createFromXml(xRequest);
        xtMethodDefinitionTemplate = XmlTemplate.createFromXml(xMethodDef);
    }

    /**
     * Returns the generated request template.
     * 
     * @return The generated request template.
     */
    @Override
    public XmlTemplate getRequestTemplate()
    {
        return xtRequestTemplate;
    }

    /**
     * Returns the generated method definition template for this request.
     * 
     * @return The generated method definition template for this request.
     */
    @Override
    public XmlTemplate getMethodDefinitionTemplate()
    {
        return xtMethodDefinitionTemplate;
    }

    /**
     * Clears the loaded memory. This should be called after you no longer are in need of the SOAP request and/or response.
     */
    @Override
    public void clear()
    {
        // The fields are not reset, so after clearing the getters still return the cleared
        // templates.
        if (xtRequestTemplate != null)
        {
            xtRequestTemplate.clear();
        }
        if (xtMethodDefinitionTemplate != null)
        {
            xtMethodDefinitionTemplate.clear();
        }
    }
}
