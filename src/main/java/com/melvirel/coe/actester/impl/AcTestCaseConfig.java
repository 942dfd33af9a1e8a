package com.melvirel.coe.actester.impl;

import com.melvirel.coe.actester.ISoapRequestInstance;
import com.melvirel.coe.actester.ISoapRequestTemplate;
import com.melvirel.coe.actester.jms.JmsConnectorConfig;
import com.melvirel.coe.util.template.XmlTemplate;
import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds various test case configuration for the JMS connector iterator.
 * 
 */
public class AcTestCaseConfig
{
    /**
     * The JMS connector configuration to use in the test case.
     */
    public JmsConnectorConfig connectorConfig;

    /**
     * The SOAP request templates.
     */
    public Map<String, ISoapRequestTemplate> mSoapRequestMap = new HashMap<String, ISoapRequestTemplate>();
    
    /**
     * Response SOAP template(s).
     */
    public Map<String, XmlTemplate> mXmlTemplateMap = new HashMap<String, XmlTemplate>();

    /**
     * Reads the test case specific configuration from the given XML node. The XML node must have
     * the following format.
     * 
     * <testcaseconfig> <soap-requests> <soap-request id="SC1" /> <request-xml /> <!--
     * Request XML during testing. --> </request-xml> <!-- Generic SOAP request method definition --
     * > <implementation /> </soap-request> </soap-requests> <request-xml/> <!-- Request SOAP
     * message. --> </testcaseconfig>
     * 
     * @param xConfigRoot The XML configuration root.
     */
    public void readConfig(int xConfigRoot)
    {
        // A null result means there are no soap-request elements. The map then stays empty, and
        // getDefaultSoapRequest throws.
        int[] xaSoapRequests = Find.match(xConfigRoot, "<><soap-requests><soap-request>");

        if (xaSoapRequests != null)
        {
            for (int xSoapRequest : xaSoapRequests)
            {
                // The empty default makes a missing id and an empty id fail the same way.
                String sId = Node.getAttribute(xSoapRequest, "id", "");

                if (sId.length() == 0)
                {
                    throw new IllegalArgumentException("id attribute missing from soap-request element.");
                }

                ISoapRequestTemplate req = new SoapRequestTemplate(xSoapRequest);
                // The first request read is also stored under the empty key, which makes it the
                // default. A later element with a repeated id replaces the earlier one under that
                // id, but never the default entry.
                if (mSoapRequestMap.isEmpty())
                {
                    mSoapRequestMap.put("", req);
                }
                mSoapRequestMap.put(sId, req);
            }
        }

        // This matches each child element of a template, so the id comes from the parent. If a
        // template has several children, each is read, and the last one wins under that id.
        int[] xaXmlTemplates = Find.match(xConfigRoot, "<><xml-templates><template><>");

        if (xaXmlTemplates != null)
        {
            for (int xTemplate : xaXmlTemplates)
            {
                String sId = Node.getAttribute(Node.getParent(xTemplate), "id", "");

                if (sId.length() == 0)
                {
                    throw new IllegalArgumentException("id attribute missing from 'template' element.");
                }

                XmlTemplate xtTemplate = XmlTemplate.createFromXml(xTemplate);
                // As with requests, the first template read also becomes the default under the
                // empty key.
                if (mXmlTemplateMap.isEmpty())
                {
                    mXmlTemplateMap.put("", xtTemplate);
                }
                mXmlTemplateMap.put(sId, xtTemplate);
            }
        }
    }
    
    /**
     * Returns the contents of the SOAP:Fault element as string, or <code>null</code> if there
     * is no Fault element.
     * 
     * @param reqWrapper The SOAP request wrapper to test.
     * @return The contents of the SOAP:Fault element as string, or <code>null</code> if 
     * there is no Fault element.
     */
    public String getSoapFault(ISoapRequestInstance reqWrapper)
    {
        BodyBlock bbResponse = reqWrapper.getResponse();
        int xNode = bbResponse.getXMLNode();
        // The search starts at the document root, so the fault is found whichever node inside the
        // envelope the body block wraps.
        int xFaultNode = Find.firstMatch(Node.getRoot(xNode), "<><SOAP:Body><SOAP:Fault>");
        
        if (xFaultNode != 0)
        {
            return Node.writeToString(xFaultNode, false);
        }
        
        return null;
    }

    /**
     * Returns the default SOAP request wrapper template that should be used during the tests.
     * 
     * @return The default SOAP request wrapper template that should be used during the tests.
     */
    public ISoapRequestTemplate getDefaultSoapRequest()
    {
        // The empty key is filled by readConfig with the first soap-request read.
        return getSoapRequest("");
    }

    /**
     * Returns the SOAP request wrapper with the given ID.
     * 
     * @param sSoapRequestId The ID of the SOAP request wrapper to return.
     * @return The SOAP request wrapper with the given ID.
     */
    public ISoapRequestTemplate getSoapRequest(String sSoapRequestId)
    {
        // An unknown id throws instead of returning null, so callers never get a null template.
        ISoapRequestTemplate reqWrapper = mSoapRequestMap.get(sSoapRequestId);
        if (reqWrapper == null)
        {
            throw new IllegalArgumentException("SOAP request does not exist with ID " + sSoapRequestId);
        }
        return reqWrapper;
    }
    
    /**
     * Returns the default response XML template that should be used during the tests. 
     * 
     * @return The default response XML template that should be used during the tests.
     */
    public XmlTemplate getDefaultXmlTemplate()
    {
        return getXmlTemplate("");
    }
    
    /**
     * Returns the response XML template with the given ID.
     * 
     * @param sResponseId The ID of the response XML template to return.
     * @return The response XML template with the given ID.
     */
    public XmlTemplate getXmlTemplate(String sResponseId)
    {
        XmlTemplate resTemplate = mXmlTemplateMap.get(sResponseId);
        if (resTemplate == null)
        {
            throw new IllegalArgumentException("XML template does not exist with ID " + sResponseId);
        }
        return resTemplate;
    }
}
