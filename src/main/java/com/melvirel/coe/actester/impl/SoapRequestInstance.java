package com.melvirel.coe.actester.impl;

import com.melvirel.coe.actester.ISoapRequestInstance;
import com.melvirel.coe.util.template.VariableContext;
import com.eibus.soap.BodyBlock;
import com.eibus.soap.MethodDefinition;
import com.eibus.soap.SOAPTransaction;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;

/**
 * Actual SOAP request message.
 * 
 */
public class SoapRequestInstance implements ISoapRequestInstance
{
    /**
     * The body block wrapping the XML request.
     */
    private BodyBlock bbRequest;

    /**
     * The body block wrapping the XML response.
     */
    private BodyBlock bbResponse;

    /**
     * The method definition identifying the request.
     */
    private MethodDefinition mdMethodDefinition;

    /**
     * Basic constructor for tests not using XML template.
     * 
     * @param xConfig XML configuration.
     * @throws Exception Thrown if the request instance cannot be created.
     */
    public SoapRequestInstance(int xConfig) throws Exception
    {
        // The template only exists to render this request, so it is cleared once the nodes have
        // been created.
        SoapRequestTemplate template = new SoapRequestTemplate(xConfig);

        initialize(template, null, Node.getDocument(xConfig));
        
        template.clear();
    }

    /**
     * Creates a SOAP request instance from the given SOAP request template.
     * 
     * @param srtTemplate The SOAP request template to use in the test.
     * @param dDoc The NOM document to use to generate the request.
     * @throws Exception Thrown if the request instance cannot be created.
     */
    public SoapRequestInstance(SoapRequestTemplate srtTemplate, Document dDoc) throws Exception
    {
        initialize(srtTemplate, null, dDoc);
    }

    /**
     * Creates a SOAP request instance from the given SOAP request template.
     * 
     * @param srtTemplate The SOAP request template to use in the test.
     * @param vcContext The template variable context.
     * @param dDoc The NOM document to use to generate the request.
     * @throws Exception Thrown if the request instance cannot be created.
     */
    public SoapRequestInstance(SoapRequestTemplate srtTemplate, VariableContext vcContext, Document dDoc)
            throws Exception
    {
        initialize(srtTemplate, vcContext, dDoc);
    }

    /**
     * Initializes the SOAP request instance from the given SOAP request template.
     * 
     * @param srtTemplate The SOAP request template to use in the test.
     * @param vcContext The template variable context.
     * @param dDoc The NOM document to use to generate the request.
     * @throws Exception Thrown if the request instance cannot be created.
     */
    private void initialize(SoapRequestTemplate srtTemplate, VariableContext vcContext, Document dDoc) throws Exception
    {
        // vcContext is null when called from the first two constructors.
        int xDef = srtTemplate.xtMethodDefinitionTemplate.renderTemplate(vcContext);
        int xRequest = srtTemplate.xtRequestTemplate.renderTemplate(vcContext);

        // Get the actual request method since the configuration contains a wrapper.
        xRequest = Node.getLastChild(Node.getLastChild(xRequest));

        // The response is built in dDoc as SOAP:Envelope/SOAP:Body/<method>Response. For example,
        // a request method GetOrder gives a response element GetOrderResponse, and a prefixed name
        // ns:GetOrder becomes ns:GetOrderResponse.
        int xResponse = dDoc.createElement("SOAP:Envelope");
        Node.setAttribute(xResponse, "xmlns:SOAP", "http://schemas.xmlsoap.org/soap/envelope/");

        // From here on the variable points at the body. The envelope can still be reached through
        // Node.getRoot, which the fault checks rely on.
        xResponse = Node.createElement("SOAP:Body", xResponse);

        // The response method element is a copy of the request method element with only its name
        // changed.
        xResponse = Node.appendToChildren(Node.clone(xRequest, false), xResponse);
        Node.setName(xResponse, Node.getName(xResponse) + "Response");

        // The method definition must exist before the body blocks that are built with it.
        mdMethodDefinition = new MethodDefinition(xDef);
        bbRequest = new BodyBlock(xRequest, mdMethodDefinition, null, true);
        bbResponse = new BodyBlock(xResponse, mdMethodDefinition, null, false);

        // The blocks are linked both ways so that code holding either one can reach its
        // counterpart.
        bbRequest.setOtherBodyBlock(bbResponse);
        bbResponse.setOtherBodyBlock(bbRequest);
    }

    /**
     * Clears the loaded memory. This should be called after you no longer are in need of the SOAP
     * request and/or response.
     */
    public void clear()
    {
        // Each field is nulled after clearing, so a repeated call does nothing. After this, the
        // getters return null.
        if (bbRequest != null)
        {
            bbRequest.clear();
            bbRequest = null;
        }

        if (bbResponse != null)
        {
            bbResponse.clear();
            bbResponse = null;
        }

        if (mdMethodDefinition != null)
        {
            mdMethodDefinition.clear();
            mdMethodDefinition = null;
        }
    }

    /**
     * Returns the request body block.
     * 
     * @return The request body block.
     */
    @Override
    public BodyBlock getRequest()
    {
        return bbRequest;
    }

    /**
     * Returns the response body block.
     * 
     * @return The response body block.
     */
    @Override
    public BodyBlock getResponse()
    {
        return bbResponse;
    }

    /**
     * Returns the method definition for the request.
     * 
     * @return The method definition for the request.
     */
    @Override
    public MethodDefinition getMethodDefinition()
    {
        return mdMethodDefinition;
    }

    /**
     * Returns a SOAP transaction initialized for this request.
     * 
     * @return A SOAP transaction initialized for this request.
     */
    @Override
    public SOAPTransaction createSoapTransaction()
    {
        // Every call creates a new transaction for this request.
        return new SOAPTransaction(this);
    }
}
