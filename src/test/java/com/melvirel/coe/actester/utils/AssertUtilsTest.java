/*
 * Checks each AssertUtils assertion in pairs: a call that must pass, and one run through
 * assertFails that must throw AssertionError. XML comes from xml, which records every parsed tree
 * so that tearDown deletes them all, and the SOAP tests wrap their payload in ENVELOPE.
 */
package com.melvirel.coe.actester.utils;

import static org.junit.Assert.fail;

import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Tests the assertions on reply queues, XML and SOAP faults: each passes on a match and fails on
 * a mismatch.
 */
public class AssertUtilsTest
{
    private static final String ENVELOPE = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                                           + "<SOAP:Body>%s</SOAP:Body></SOAP:Envelope>";

    private final Document dDoc = new Document();
    private final List<Integer> lParsed = new ArrayList<Integer>();

    @After
    public void tearDown()
    {
        for (int xNode : lParsed)
        {
            Node.delete(xNode);
        }
    }

    /**
     * Parses XML that the test deletes at its end.
     */
    private int xml(String sXml) throws Exception
    {
        int xNode = dDoc.parseString(sXml);

        lParsed.add(xNode);
        return xNode;
    }

    /**
     * An assertion call.
     */
    private interface Check
    {
        void run() throws Exception;
    }

    /**
     * Asserts that the assertion call fails.
     */
    private static void assertFails(Check cCheck) throws Exception
    {
        // Only AssertionError counts as failing. The fail after the catch lies outside the try, so
        // its own AssertionError is not swallowed, and any other exception ends the test.
        try
        {
            cCheck.run();
        }
        catch (AssertionError e)
        {
            return;
        }
        fail("The assertion passed.");
    }

    @Test
    public void replyToQueueEqualsWithAndWithoutDynamicPrefix() throws Exception
    {
        AssertUtils.assertReplyToQueueEquals("reply1", "reply1");
        // A leading "dynamicQueues/" is ignored on the first argument but not on the second.
        AssertUtils.assertReplyToQueueEquals("dynamicQueues/reply1", "reply1");
        assertFails(() -> AssertUtils.assertReplyToQueueEquals("dynamicQueues/reply1", "reply2"));
        assertFails(() -> AssertUtils.assertReplyToQueueEquals("reply1", "dynamicQueues/reply1"));
    }

    @Test
    public void xmlEqualsIgnoreOrderAllowsReorderedAndExtraTestChildren() throws Exception
    {
        int xExpected = xml("<order><line>a</line><line>b</line></order>");
        int xReordered = xml("<order><line>b</line><line>a</line><note>extra</note></order>");
        int xChanged = xml("<order><line>a</line><line>c</line></order>");

        // Children may come in another order, and the tested XML may hold extra children, but a
        // changed text still fails.
        AssertUtils.assertXmlEqualsIgnoreOrder("", xExpected, xReordered);
        assertFails(() -> AssertUtils.assertXmlEqualsIgnoreOrder("", xExpected, xChanged));
    }

    @Test
    public void xmlEqualsRegexpElementsMatchesControlPatterns() throws Exception
    {
        // A text starting with "@REGEXP@ " in the expected XML is matched as a pattern against the
        // tested text; "smith" has no "@" and so fails.
        int xExpected = xml("<user><name>Smith</name><mail>@REGEXP@ .+@.+[.].+</mail></user>");
        int xMatching = xml("<user><name>Smith</name><mail>smith@example.org</mail></user>");
        int xOther = xml("<user><name>Smith</name><mail>smith</mail></user>");

        AssertUtils.assertXmlEqualsRegexpElements("", xExpected, xMatching);
        assertFails(() -> AssertUtils.assertXmlEqualsRegexpElements("", xExpected, xOther));
    }

    @Test
    public void soapFaultAssertions() throws Exception
    {
        // The envelope's last child is the SOAP body and the body's last child is the payload, so
        // each BodyBlock wraps the response or the fault element.
        BodyBlock bbAnswer = new BodyBlock(Node.getLastChild(Node.getLastChild(
            xml(String.format(ENVELOPE, "<GetOrderResponse/>")))), null, null, false);
        BodyBlock bbFault = new BodyBlock(Node.getLastChild(Node.getLastChild(
            xml(String.format(ENVELOPE, "<SOAP:Fault><SOAP:faultstring>Order 42 not found</SOAP:faultstring>"
                                        + "</SOAP:Fault>")))), null, null, false);

        AssertUtils.assertNoSoapFault(bbAnswer);
        // A null pattern accepts any fault; otherwise the fault string must match, so "Order \\d+
        // not found" passes and "Order \\d+ shipped" fails.
        AssertUtils.assertSoapFault(bbFault, null);
        AssertUtils.assertSoapFault(bbFault, "Order \\d+ not found");
        assertFails(() -> AssertUtils.assertNoSoapFault(bbFault));
        assertFails(() -> AssertUtils.assertSoapFault(bbAnswer, null));
        assertFails(() -> AssertUtils.assertSoapFault(bbFault, "Order \\d+ shipped"));
    }
}
