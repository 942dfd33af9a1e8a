/*
 * Checks that the resolver, given to Xalan's XPath both to compile and to run a path, resolves the
 * SOAP prefix so the path finds the envelope's body content, yet returns null for the document's
 * own env prefix.
 */
package com.melvirel.coe.util.xml.dom.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Tests the prefix resolver with Xalan's XPath API.
 */
public class NamespacePrefixResolver_Jdk14Test
{
    @Test
    public void resolvesSoapPrefixThroughFixedTable() throws Exception
    {
        DocumentBuilderFactory dbfFactory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the parsed elements carry no namespace URI, so the prefixed
        // path steps could not match them.
        dbfFactory.setNamespaceAware(true);
        // The document binds its own prefix, which the resolver does not consult.
        Document dDoc = dbfFactory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<env:Body><GetOrder/></env:Body></env:Envelope>")));
        NamespacePrefixResolver_Jdk14 nprResolver = new NamespacePrefixResolver_Jdk14();
        // The path says SOAP, not env, so it matches only if the resolver maps SOAP to the URI the
        // document binds to env.
        XPath xpPath = new XPath("/SOAP:Envelope/SOAP:Body/*", null, nprResolver, XPath.SELECT, null);

        // The trailing * step yields the only child element of Body, so the first node is
        // GetOrder.
        assertEquals("GetOrder", xpPath.execute(new XPathContext(), dDoc, nprResolver).nodeset().nextNode()
                                       .getNodeName());
        assertNull(nprResolver.getNamespaceForPrefix("env", dDoc));
    }
}
