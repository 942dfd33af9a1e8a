package com.melvirel.coe.actester.utils;

import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.custommonkey.xmlunit.DetailedDiff;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.Difference;
import org.custommonkey.xmlunit.DifferenceListener;
import org.custommonkey.xmlunit.ElementNameAndTextQualifier;
import org.custommonkey.xmlunit.NodeDetail;
import org.custommonkey.xmlunit.XMLAssert;
import org.junit.Assert;
import org.xml.sax.SAXException;

/**
 * Various assertion tools.
 *
 */
public class AssertUtils
{
    /**
     * Verifies that this test is not leaking NOM documents.
     */
    public static void assertNoNomLeaks()
    {
        // Only the opening tag, up to the first '>', is searched for the count. For example,
        // <NOMLeakInfo numOfGrowingDocuments="0" ...> passes, and any other count fails.
        String sInfo = Document.getLeakInfo(0);
        int iPos = sInfo.indexOf('>');

        // Assert.fail throws, so the parsing below runs only on a string of the expected form.
        if (!sInfo.startsWith("<NOMLeakInfo") || iPos <= 0)
        {
            Assert.fail("Unable to parse the NOM leak info string: " + sInfo);
        }

        Pattern pMatchPattern = Pattern.compile("numOfGrowingDocuments=\"(\\d+)\"");
        Matcher mMatcher = pMatchPattern.matcher(sInfo.substring(0, iPos));

        if (!mMatcher.find())
        {
            Assert.fail("Unable to parse the NOM leak info string.");
        }

        // The full leak info is placed in the message to help find where documents were left open.
        Assert.assertTrue("NOM nodes leaked:" + sInfo, "0".equals(mMatcher.group(1)));
    }

    /**
     * Asserts that the reply-to queue matches exactly to the expected queue. This method
     * normalizes the current result, so if the expected result contains a dynamicQueues/ or
     * dynamicTopics/ prefix, it is prepended to the current result. After that the expected and
     * current values must match exactly.
     * 
     * @param sExpectedName The expected queue name.
     * @param sCurrentName The actual JMS reply-to queue name reported by the JMS connector.
     */
    public static void assertReplyToQueueEquals(String sExpectedName, String sCurrentName)
    {
        if (sExpectedName != null)
        {
            // A null expected name skips the check. For example, expected "dynamicQueues/reply1"
            // with current "reply1" compares "dynamicQueues/reply1" with itself and passes.
            Matcher mMatcher = Pattern.compile("^(dynamic(?:Queues|Topics)/).*").matcher(sExpectedName);

            if (mMatcher.matches())
            {
                sCurrentName = mMatcher.group(1) + sCurrentName;
            }

            Assert.assertEquals("Reply queue must be set.", sExpectedName, sCurrentName);
        }
    }

    /**
     * Compares the two XML documents when the ordering of elements may change. This uses the
     * XMLUnit component to compare the XML documents in detail.
     * 
     * @param sMessagePrefix This is a message that is prefixed to the error message if there
     *            are differences in the XMLs.
     * @param xExpectedXml The control XML.
     * @param xTestXml The test XML.
     * @throws SAXException In case the XML could not be parsed.
     * @throws IOException In case the XML could not be parsed.
     * @throws ParserConfigurationException In case the XML could not be parsed.
     */
    public static void assertXmlEqualsIgnoreOrder(String sMessagePrefix,
                                                  int xExpectedXml,
                                                  int xTestXml)
        throws SAXException,
               IOException,
               ParserConfigurationException
    {
        // XMLUnit cannot parse NOM documents directly.
        // Write the NOM document to a string and then parse it using XMLUnit.
        String sExpectedStr = Node.writeToString(xExpectedXml, false);
        String sTestStr = Node.writeToString(xTestXml, false);

        // Elements are matched by name and text, so reordered siblings are paired with each other
        // rather than compared by position.
        Diff myDiff = new Diff(sExpectedStr, sTestStr);

        // Match elements by their name and text content.
        myDiff.overrideElementQualifier(new ElementNameAndTextQualifier());

        DetailedDiff ddDetailedDiff = new DetailedDiff(myDiff);

        // Differences are removed from this list through the iterator. The final assertion checks
        // only what remains.
        List lDiffList = ddDetailedDiff.getAllDifferences();
        Iterator iIter = lDiffList.iterator();

        // Ignore ordering differences and extra child nodes in the test XML. Every other kind of
        // difference is kept and fails the assertion.
        while (iIter.hasNext())
        {
            Difference dDiff = (Difference) iIter.next();
            String sDesc = dDiff.getDescription();

            // A child count difference is dropped only when the test XML has more children. For
            // example, control 2 and test 3 is dropped, while control 3 and test 2 is kept. The
            // node detail values are parsed as integers.
            if (sDesc.contains("number of child nodes"))
            {
                int iControlCount = Integer.parseInt(dDiff.getControlNodeDetail().getValue());
                int iTestCount = Integer.parseInt(dDiff.getTestNodeDetail().getValue());

                if (iTestCount > iControlCount)
                {
                    iIter.remove();
                }
            }
            else if (sDesc.contains("presence of child nodes"))
            {
                // A presence difference is dropped only when the control has no children and the
                // test has some.
                boolean bControlValue = Boolean.parseBoolean(dDiff.getControlNodeDetail().getValue());
                boolean bTestValue = Boolean.parseBoolean(dDiff.getTestNodeDetail().getValue());

                if (!bControlValue && bTestValue)
                {
                    iIter.remove();
                }
            }
            else if (sDesc.contains("presence of child node") && dDiff.getControlNodeDetail().getNode() == null)
            {
                // A child node that only the test XML has is an extra test child, so it is dropped.
                iIter.remove();
            }
            else if (sDesc.contains("sequence of child nodes"))
            {
                // Order differences are always dropped.
                iIter.remove();
            }
        }

        // The message lists every difference that was not dropped.
        XMLAssert.assertTrue(sMessagePrefix + "XML are not equal: " + lDiffList, lDiffList.isEmpty());
    }

    /**
     * Compares the two XML documents and supports regular expressions in the control XML content.
     * Regular expression is identified with a prefix "@REGEXP@", for example element
     * 
     * <pre>
     * &lt;Username&gt;@REGEXP@ .+@.+[.].+&lt;/Username&gt;
     * </pre>
     * 
     * @param sMessagePrefix The assertion message prefix.
     * @param xExpectedXml The control XML.
     * @param xTestXml The test XML.
     * @throws SAXException In case the XML could not be parsed.
     * @throws IOException In case the XML could not be parsed.
     * @throws ParserConfigurationException In case the XML could not be parsed.
     */
    public static void assertXmlEqualsRegexpElements(String sMessagePrefix,
                                                     int xExpectedXml,
                                                     int xTestXml)
        throws SAXException,
               IOException,
               ParserConfigurationException
    {
        // XMLUnit cannot parse NOM documents directly.
        // Write the NOM document to a string and then parse it using XMLUnit.
        String sExpectedStr = Node.writeToString(xExpectedXml, false);
        String sTestStr = Node.writeToString(xTestXml, false);

        Diff myDiff = new Diff(sExpectedStr, sTestStr);

        // Match elements by their name and text content.
        myDiff.overrideElementQualifier(new ElementNameAndTextQualifier());

        // I will use a difference listener that treats regular expressions as expected values
        DifferenceListener dlListener = new DifferenceListener()
        {
            @Override
            public int differenceFound(Difference dDiff)
            {
                NodeDetail ndControl = dDiff.getControlNodeDetail();
                NodeDetail ndTest = dDiff.getTestNodeDetail();

                String sControlValue = ndControl.getValue();
                String sTestValue = ndTest.getValue();

                if (sTestValue == null)
                {
                    sTestValue = "";
                }

                // The marker includes its trailing space, so substring(9) removes exactly
                // "@REGEXP@ ". The pattern must match the whole test value, ignoring case, with
                // '.' also matching line breaks.
                if (sControlValue.startsWith("@REGEXP@ "))
                {
                    String sRegExp = sControlValue.substring(9);
                    Pattern pPattern = Pattern.compile(sRegExp, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                    if (pPattern.matcher(sTestValue).matches())
                    {
                        // A value matched by the pattern counts as no difference at all.
                        return RETURN_IGNORE_DIFFERENCE_NODES_IDENTICAL;
                    }
                }

                // Control values without the marker keep their difference.
                return RETURN_ACCEPT_DIFFERENCE;
            }

            @Override
            public void skippedComparison(org.w3c.dom.Node oControlNode,
                                          org.w3c.dom.Node oTestNode)
            {
            }
        };

        myDiff.overrideDifferenceListener(dlListener);

        // true means the Diff must report the documents as similar. Together with the element
        // qualifier, this lets sibling order differ.
        XMLAssert.assertXMLEqual(sMessagePrefix + "XML are not equal.", myDiff, true);
    }

    /**
     * Verifies that the message does not contain any fault.
     * 
     * @param bbResponse The response body block to test.
     */
    public static void assertNoSoapFault(BodyBlock bbResponse)
    {
        int xNode = bbResponse.getXMLNode();
        // The search starts at the root, so the fault is found wherever the wrapped node sits
        // inside the envelope.
        int xFaultNode = Find.firstMatch(Node.getRoot(xNode), "<><SOAP:Body><SOAP:Fault>");
        
        if (xFaultNode != 0)
        {
            Assert.fail("SOAP fault received: " + Node.writeToString(xFaultNode, true));
        }
    }

    /**
     * Verifies that the message contains a SOAP fault.
     * 
     * @param bbResponse The response body block to test.
     * @param sFaultStringRegexp The expected fault string (optional)
     */
    public static void assertSoapFault(BodyBlock bbResponse, String sFaultStringRegexp)
    {
        int xNode = bbResponse.getXMLNode();
        int xFaultNode = Find.firstMatch(Node.getRoot(xNode), "<><SOAP:Body><SOAP:Fault>");
        
        if (xFaultNode == 0)
        {
            // Assert.fail throws, so xFaultNode is always nonzero below.
            Assert.fail("SOAP fault received expected.");
        }
        
        if (sFaultStringRegexp != null)
        {
            // A missing faultstring reads as an empty string, so it passes only if the pattern
            // accepts an empty value. String.matches requires the whole string to match.
            String sFaultString = Node.getDataElement(xFaultNode, "SOAP:faultstring", "");
            
            if (!sFaultString.matches(sFaultStringRegexp))
            {
                Assert.fail("Invalid SOAP:faultstring. Expected[" + sFaultStringRegexp + "], got [" + sFaultString + "]");
            }
        }            
    }


}
