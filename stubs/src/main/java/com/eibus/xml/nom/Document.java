package com.eibus.xml.nom;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the platform's XML library (NOM): a document that makes and holds nodes, backed by
 * the JDK's DOM. Nodes are handed out as int handles (see {@link Node}). A document counts as
 * growing while it holds a tree that was made (load, createElement, clone, parse) and not deleted.
 */
public class Document
{
    /**
     * The documents that hold trees that are not deleted.
     */
    private static final Set<Document> sGrowingDocuments = new HashSet<Document>();

    /**
     * The user data key under which a DOM document keeps its NOM document.
     */
    private static final String USER_DATA_KEY = "nom.document";

    /**
     * The DOM document that owns the nodes.
     */
    final org.w3c.dom.Document dDom;

    /**
     * The made trees that have no parent and are not deleted.
     */
    private final Set<org.w3c.dom.Node> sTopNodes = new HashSet<org.w3c.dom.Node>();

    /**
     * Creates a new, empty document.
     */
    public Document()
    {
        dDom = newBuilder().newDocument();
        dDom.setUserData(USER_DATA_KEY, this, null);
    }

    /**
     * Loads an XML file. Whitespace-only text and comments are not kept.
     * 
     * @param sFile The file path.
     * @return The root element of the file.
     * @throws XMLException If the file is missing or malformed.
     */
    public int load(String sFile)
        throws XMLException
    {
        return parse(new InputSource(new File(sFile).toURI().toString()), sFile);
    }

    /**
     * Parses XML text. Whitespace-only text and comments are not kept.
     * 
     * @param sXml The XML text.
     * @return The root element of the text.
     * @throws XMLException If the text is malformed.
     */
    public int parseString(String sXml)
        throws XMLException
    {
        return parse(new InputSource(new StringReader(sXml)), "XML string");
    }

    /**
     * Creates a new element with no parent.
     * 
     * @param sName The qualified name.
     * @return The new element.
     */
    public int createElement(String sName)
    {
        return made(dDom.createElement(sName));
    }

    /**
     * Returns the leak information.
     * 
     * @param iLevel The level of detail (not used by the stand-in).
     * @return <code>&lt;NOMLeakInfo numOfGrowingDocuments="N"/&gt;</code>.
     */
    public static String getLeakInfo(int iLevel)
    {
        synchronized (sGrowingDocuments)
        {
            return "<NOMLeakInfo numOfGrowingDocuments=\"" + sGrowingDocuments.size() + "\"/>";
        }
    }

    /**
     * Parses a source into a new tree of this document.
     * 
     * @param isSource The source.
     * @param sWhat What is parsed, for the error message.
     * @return The root element.
     * @throws XMLException If the source is missing or malformed.
     */
    private int parse(InputSource isSource, String sWhat)
        throws XMLException
    {
        org.w3c.dom.Element eRoot;

        try
        {
            DocumentBuilder dbBuilder = newBuilder();

            // Errors are thrown, not also printed.
            dbBuilder.setErrorHandler(new DefaultHandler());
            eRoot = dbBuilder.parse(isSource).getDocumentElement();
        }
        catch (SAXException | IOException e)
        {
            throw new XMLException("Unable to load " + sWhat + ": " + e.getMessage(), e);
        }
        removeWhitespace(eRoot);

        return made(dDom.adoptNode(eRoot));
    }

    /**
     * Registers a tree that was made in this document.
     * 
     * @param nNode The root of the tree.
     * @return Its handle.
     */
    int made(org.w3c.dom.Node nNode)
    {
        synchronized (sGrowingDocuments)
        {
            sTopNodes.add(nNode);
            sGrowingDocuments.add(this);
        }
        return Node.handle(nNode);
    }

    /**
     * Forgets a made tree, because it was deleted or appended to a parent.
     * 
     * @param nNode The node.
     */
    void released(org.w3c.dom.Node nNode)
    {
        synchronized (sGrowingDocuments)
        {
            if (sTopNodes.remove(nNode) && sTopNodes.isEmpty())
            {
                sGrowingDocuments.remove(this);
            }
        }
    }

    /**
     * Returns the document of a DOM node.
     * 
     * @param nNode The DOM node.
     * @return Its document.
     */
    static Document of(org.w3c.dom.Node nNode)
    {
        return (Document) nNode.getOwnerDocument().getUserData(USER_DATA_KEY);
    }

    /**
     * Removes whitespace-only text nodes under a node.
     * 
     * @param nNode The node.
     */
    private static void removeWhitespace(org.w3c.dom.Node nNode)
    {
        org.w3c.dom.Node nChild = nNode.getFirstChild();

        while (nChild != null)
        {
            org.w3c.dom.Node nNext = nChild.getNextSibling();

            if (nChild.getNodeType() == org.w3c.dom.Node.TEXT_NODE && nChild.getNodeValue().trim().isEmpty())
            {
                nNode.removeChild(nChild);
            }
            else
            {
                removeWhitespace(nChild);
            }
            nChild = nNext;
        }
    }

    /**
     * Creates a DOM builder that keeps qualified names as written and drops comments.
     * 
     * @return The builder.
     */
    private static DocumentBuilder newBuilder()
    {
        DocumentBuilderFactory dbfFactory = DocumentBuilderFactory.newInstance();

        dbfFactory.setIgnoringComments(true);
        try
        {
            return dbfFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
