/*
 * Loads the shared test case file and checks how AcTestCaseConfig reads it: SOAP requests and XML
 * templates kept by id, a default of each, refusal of a request without id, and finding a SOAP
 * fault in a response. The last test follows request instances from StubFactory through rendering
 * and clearing, and uses the NOM leak check to show which object owns which XML. tearDown clears
 * every template the config holds before deleting the loaded tree, because the XML templates keep
 * their own copies.
 */
package com.melvirel.coe.actester.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.melvirel.coe.ac.jmsconnector.JMSConnector;
import com.melvirel.coe.actester.ISoapRequestInstance;
import com.melvirel.coe.actester.ISoapRequestTemplate;
import com.melvirel.coe.actester.IStubFactory;
import com.melvirel.coe.actester.StubFactoryFactory;
import com.melvirel.coe.actester.jms.JmsConnectorConfig;
import com.melvirel.coe.actester.utils.AssertUtils;
import com.melvirel.coe.util.template.VariableContext;
import com.melvirel.coe.util.template.XmlTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests the test case configuration and the SOAP request instances made from it.
 */
public class AcTestCaseConfigTest
{
    private final Document dDoc = new Document();
    private int xRoot;
    private int xTestCase;
    private final AcTestCaseConfig tccConfig = new AcTestCaseConfig();

    @Before
    public void setUp() throws Exception
    {
        xRoot = dDoc.load("src/test/data/testcase.xml");
        xTestCase = Find.firstMatch(xRoot, "<><testcase>");
    }

    @After
    public void tearDown()
    {
        // The maps are read directly, which works because the test shares the config's package.
        for (ISoapRequestTemplate srt : tccConfig.mSoapRequestMap.values())
        {
            srt.clear();
        }
        for (XmlTemplate xt : tccConfig.mXmlTemplateMap.values())
        {
            xt.clear();
        }
        Node.delete(xRoot);
    }

    @Test
    public void connectorConfigMakesProcessorAndConnector() throws Exception
    {
        JmsConnectorConfig jccConfig = new JmsConnectorConfig();

        jccConfig.readConfig(xTestCase, JMSConnector.class);

        // A JMS connector config is expected to build both a SOAP processor and a connector of the
        // given class.
        assertTrue(jccConfig.soapProc != null);
        assertTrue(jccConfig.appConn instanceof JMSConnector);
    }

    @Test
    public void readConfigKeepsRequestsAndTemplatesById()
    {
        tccConfig.readConfig(xTestCase);

        // The test expects GetOrder to be the default request and order the default template, and
        // distinct ids to give distinct objects.
        assertSame(tccConfig.getSoapRequest("GetOrder"), tccConfig.getDefaultSoapRequest());
        assertNotSame(tccConfig.getSoapRequest("GetOrder"), tccConfig.getSoapRequest("CancelOrder"));
        assertSame(tccConfig.getXmlTemplate("order"), tccConfig.getDefaultXmlTemplate());
        assertNotSame(tccConfig.getXmlTemplate("order"), tccConfig.getXmlTemplate("fault"));
        try
        {
            // An unknown id throws IllegalArgumentException rather than returning null, for
            // requests and templates alike.
            tccConfig.getSoapRequest("Unknown");
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
        try
        {
            tccConfig.getXmlTemplate("unknown");
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void readConfigRefusesRequestWithoutId()
    {
        // The second testcase element in the file holds the request without an id that this test
        // needs.
        new AcTestCaseConfig().readConfig(Find.match(xRoot, "<><testcase>")[1]);
    }

    @Test
    public void getSoapFaultGivesFaultOfResponse() throws Exception
    {
        tccConfig.readConfig(xTestCase);
        Document dResponseDoc = new Document();
        VariableContext vcContext = new VariableContext(dResponseDoc);
        vcContext.setVariable("ORDER_ID", "42");
        // Renders the default request with ORDER_ID set to 42, in a document of its own.
        ISoapRequestInstance sri = new StubFactory().createSoapRequestInstance(tccConfig.getDefaultSoapRequest(),
                                                                               vcContext, dResponseDoc);

        // A response that holds no fault gives null.
        assertNull(tccConfig.getSoapFault(sri));

        int xFault = tccConfig.getXmlTemplate("fault").renderTemplate(vcContext);
        // The rendered fault is appended to the response's parent, the SOAP body, beside the
        // response.
        Node.appendToChildren(xFault, Node.getParent(sri.getResponse().getXMLNode()));

        // The fault comes back as its written XML, and the rendered text carries the variable
        // value, as in "Order 42 not found".
        assertEquals(Node.writeToString(xFault, false), tccConfig.getSoapFault(sri));
        assertTrue(tccConfig.getSoapFault(sri).contains("Order 42 not found"));
        sri.clear();
    }

    @Test
    public void stubFactoryMakesRequestInstancesThatClearAllTheirXml() throws Exception
    {
        IStubFactory sfFactory = StubFactoryFactory.createStubFactory();
        assertTrue(sfFactory instanceof StubFactory);

        int xRequestConfig = Find.firstMatch(xTestCase, "<><soap-requests><soap-request>");
        ISoapRequestTemplate srtTemplate = sfFactory.createSoapRequestTemplate(xRequestConfig);
        Document dResponseDoc = new Document();
        VariableContext vcContext = new VariableContext(dResponseDoc);
        vcContext.setVariable("ORDER_ID", "42");
        // The ampersand checks escaping: XmlTemplate renders with XML escaping, so the value is
        // written as "Smith &amp; Sons", parses, and reads back unchanged.
        vcContext.setVariable("CUSTOMER", "Smith & Sons");

        // Three instances of the same request: one rendered with the context, one made from the
        // template with no variables, and one made straight from the config node.
        ISoapRequestInstance sriRendered = sfFactory.createSoapRequestInstance(srtTemplate, vcContext, dResponseDoc);
        ISoapRequestInstance sriPlain = sfFactory.createSoapRequestInstance(srtTemplate, dResponseDoc);
        ISoapRequestInstance sriFromNode = sfFactory.createSoapRequestInstance(xRequestConfig);

        int xRequest = sriRendered.getRequest().getXMLNode();
        int xResponse = sriRendered.getResponse().getXMLNode();
        assertEquals("GetOrder", Node.getName(xRequest));
        assertEquals("42", Node.getAttribute(xRequest, "id", null));
        assertEquals("Smith & Sons", Node.getDataElement(xRequest, "Customer", null));
        assertEquals("GetOrderResponse", Node.getName(xResponse));
        assertEquals("42", Node.getAttribute(xResponse, "id", null));
        assertEquals("SOAP:Body", Node.getName(Node.getParent(xResponse)));
        assertEquals("SOAP:Envelope", Node.getName(Node.getRoot(xResponse)));
        // The response is expected to be built in the document passed in, under a SOAP envelope
        // and body.
        assertSame(dResponseDoc, Node.getDocument(xResponse));
        assertTrue(sriRendered.createSoapTransaction() != null);
        // Without a context, the variable reference stays as literal text.
        assertEquals("${ORDER_ID}", Node.getAttribute(sriPlain.getRequest().getXMLNode(), "id", null));
        assertEquals("GetOrderResponse", Node.getName(sriFromNode.getResponse().getXMLNode()));

        srtTemplate.clear();
        // Clearing the template frees only its own clone and leaves the config XML intact.
        assertTrue("The template frees only its own copy.",
                   Node.writeToString(xRequestConfig, false).contains("<GetOrder"));
        Node.delete(xRoot);
        // With the config tree and template gone, the leak check must still fail because the three
        // instances hold XML; once they are cleared, it must pass.
        try
        {
            AssertUtils.assertNoNomLeaks();
            fail("The instances still hold XML.");
        }
        catch (AssertionError e)
        {
        }

        sriRendered.clear();
        sriPlain.clear();
        sriFromNode.clear();
        AssertUtils.assertNoNomLeaks();
    }
}
