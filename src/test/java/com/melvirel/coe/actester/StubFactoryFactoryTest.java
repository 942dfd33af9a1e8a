/*
 * Checks the stubs that the factory from StubFactoryFactory wraps around a connector and a body
 * block, using the first SOAP request of the shared test case file. setUp builds a template from
 * that request and an instance from the template in one document, and tearDown clears them in the
 * reverse order: instance, template, then the loaded tree.
 */
package com.melvirel.coe.actester;

import static org.junit.Assert.assertEquals;

import com.eibus.connector.nom.Connector;
import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.melvirel.coe.actester.utils.AssertUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests the connector and body block stubs that the stub factory gives.
 */
public class StubFactoryFactoryTest
{
    private final Document dDoc = new Document();
    private int xRoot;
    private IStubFactory sfFactory;
    private ISoapRequestTemplate srtTemplate;
    private ISoapRequestInstance sriInstance;

    @Before
    public void setUp() throws Exception
    {
        xRoot = dDoc.load("src/test/data/testcase.xml");
        sfFactory = StubFactoryFactory.createStubFactory();
        srtTemplate = sfFactory.createSoapRequestTemplate(Find.firstMatch(xRoot,
                                                                          "<><testcase><soap-requests><soap-request>"));
        sriInstance = sfFactory.createSoapRequestInstance(srtTemplate, dDoc);
    }

    @After
    public void tearDown()
    {
        sriInstance.clear();
        srtTemplate.clear();
        Node.delete(xRoot);
    }

    @Test
    public void connectorStubGivesInsertedResponseToWaitingRequest() throws Exception
    {
        IConnectorStub csConnector = sfFactory.convertConnector(new Connector());
        int xResponse = sriInstance.getResponse().getXMLNode();

        // The wait object is made before the response is inserted, so the stub already has a
        // pending request for that response to answer.
        MessageWaitData mwdWait = csConnector.createConnectorRequestWaitObject(sriInstance.getRequest().getXMLNode(),
                                                                               5000);
        csConnector.insertResponse(xResponse, 5000);

        // The test expects the very node handle that was inserted to come back, not a copy.
        assertEquals(xResponse, csConnector.waitForConnectorRequest(mwdWait));
    }

    @Test
    public void bodyBlockStubClearDeletesItsTree()
    {
        BodyBlock bbRequest = sriInstance.getRequest();
        IBodyBlockStub bbsRequest = sfFactory.convertBodyBlock(bbRequest);

        // Every other tree is then freed by hand (response, method definition, template and loaded
        // file), so the leak check passes only if clearing the stub freed the request's tree.
        bbsRequest.setOtherBodyBlock(sriInstance.getResponse());
        bbsRequest.clear();
        sriInstance.getResponse().clear();
        sriInstance.getMethodDefinition().clear();
        srtTemplate.clear();
        Node.delete(xRoot);

        AssertUtils.assertNoNomLeaks();
    }
}
