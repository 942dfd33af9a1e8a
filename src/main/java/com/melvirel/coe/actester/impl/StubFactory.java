/*
 * Hands out the real request, template, connector and body-block objects instead of stubs, so
 * tests run against the live classes. The request-instance methods build a SoapRequestInstance
 * either from a config node or from a template rendered into a given document.
 */
package com.melvirel.coe.actester.impl;

import com.melvirel.coe.actester.IBodyBlockStub;
import com.melvirel.coe.actester.IConnectorStub;
import com.melvirel.coe.actester.ISoapRequestInstance;
import com.melvirel.coe.actester.ISoapRequestTemplate;
import com.melvirel.coe.actester.IStubFactory;
import com.melvirel.coe.util.template.VariableContext;
import com.eibus.connector.nom.Connector;
import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Document;

/**
 * Implementation of the stub factory class that does not use stubs, but rather
 * uses the actual objects and classes.
 *
 */
public class StubFactory implements IStubFactory
{
    @Override
    public ISoapRequestInstance createSoapRequestInstance(int xConfig)
        throws Exception
    {
        // Builds a temporary template from the config node, renders it into that node's own
        // document, then clears the template.
        return new SoapRequestInstance(xConfig);
    }

    @Override
    public ISoapRequestInstance createSoapRequestInstance(
        ISoapRequestTemplate srtTemplate, VariableContext vcContext, Document dDoc)
        throws Exception
    {
        // The cast requires a template made by this factory; any other implementation throws
        // ClassCastException.
        return new SoapRequestInstance((SoapRequestTemplate) srtTemplate, vcContext, dDoc);
    }

    @Override
    public ISoapRequestTemplate createSoapRequestTemplate(int xConfigRoot)
    {
        return new SoapRequestTemplate(xConfigRoot);
    }

    @Override
    public ISoapRequestInstance createSoapRequestInstance(
        ISoapRequestTemplate srtTemplate, Document dDoc)
        throws Exception
    {
        return new SoapRequestInstance((SoapRequestTemplate) srtTemplate, dDoc);
    }

    @Override
    public IConnectorStub convertConnector(Connector c)
    {
        // Returned unchanged, because Connector already satisfies IConnectorStub.
        return c;
    }

    @Override
    public IBodyBlockStub convertBodyBlock(BodyBlock bb)
    {
        return bb;
    }

}
