package com.melvirel.coe.actester;

import com.melvirel.coe.util.template.VariableContext;
import com.eibus.connector.nom.Connector;
import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Document;

/**
 * Creates stubs around the platform SOAP classes. StubFactoryFactory loads the implementation by
 * the name in FACTORY_CLASS. Renaming or moving that class needs this constant changed too, and
 * the class needs a public no-argument constructor. XML nodes are passed as int handles rather
 * than objects.
 */
public interface IStubFactory
{
    /**
     * This field contains the factory class that can be used to create this object.
     */
    public static final String FACTORY_CLASS = "com.melvirel.coe.actester.impl.StubFactory";

    /**
     * This method creates a new SOAP request template of the passed in node.
     * 
     * @param node
     *            The XML node to convert as a SOAP request template.
     * @return The SOAP request template.
     */
    public ISoapRequestTemplate createSoapRequestTemplate(int node);

    /**
     * This method creates a new SOAP request instance of the passed in node.
     * 
     * @param node
     *            The XML node to convert as a SOAP request.
     * @return The SOAP request
     */
    public ISoapRequestInstance createSoapRequestInstance(int node)
                                                   throws Exception;

    /**
     * This method creates an instance of the SOAP request.
     * 
     * @param template
     *            The SOAP request template to use.
     * @param variableContext
     *            The variable context to substitute values in the request.
     * @param doc
     *            The XML document object.
     * @return The SOAP request instance, that can be used to get the request and response body
     *         blocks, and then to execute the request.
     */
    public ISoapRequestInstance createSoapRequestInstance(ISoapRequestTemplate template,
                                                          VariableContext variableContext, Document doc)
                                                   throws Exception;

    /**
     * This method creates an instance of the SOAP request.
     *
     * @param template
     *            The SOAP request template to use.
     * @param doc
     *            The XML document object.
     * @return The SOAP request instance, that can be used to get the request and response body
     *         blocks, and then to execute the request.
     */
    public ISoapRequestInstance createSoapRequestInstance(ISoapRequestTemplate template, Document doc)
                                                   throws Exception;

    /**
     * This method converts the passed in instance to Stub implementation.
     * 
     * @param obj
     *            The instance to convert.
     * @return The stub.
     */
    public IConnectorStub convertConnector(Connector obj);

    /**
     * This method converts the passed in instance to Stub implementation.
     * 
     * @param obj
     *            The instance to convert.
     * @return The stub.
     */
    public IBodyBlockStub convertBodyBlock(BodyBlock obj);
}
