package com.melvirel.coe.actester;

import com.melvirel.coe.util.template.XmlTemplate;

/**
 * This class represents the stub for the {@link SOAPRequestTemplate} class.
 */
public interface ISoapRequestTemplate
{
    /**
     * This method returns the request template. The returned template can be used to create a new SOAPRequestInstance.
     * 
     * @return The request template.
     */
    public XmlTemplate getRequestTemplate();

    /**
     * Returns the method definition template for this SOAP request.
     * 
     * @return Returns the method definition template for this SOAP request.
     */
    public XmlTemplate getMethodDefinitionTemplate();

    /**
     * Clears the templates, freeing their XML.
     */
    public void clear();
}
