package com.eibus.xml.nom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Stand-in for the platform's XML library (NOM): static operations on nodes, which are int
 * handles. 0 means no node. Names are qualified names as written, such as SOAP:Body.
 */
public class Node
{
    /**
     * The user data key under which a DOM node keeps its handle.
     */
    private static final String USER_DATA_KEY = "nom.handle";

    /**
     * The DOM nodes by handle.
     */
    private static final Map<Integer, org.w3c.dom.Node> mNodes = new ConcurrentHashMap<Integer, org.w3c.dom.Node>();

    /**
     * The last handle given out.
     */
    private static final AtomicInteger aiLastHandle = new AtomicInteger();

    /**
     * Returns the name of a node.
     * 
     * @param xNode The node.
     * @return The qualified name.
     */
    public static String getName(int xNode)
    {
        return dom(xNode).getNodeName();
    }

    /**
     * Renames an element.
     * 
     * @param xNode The element.
     * @param sName The new qualified name.
     */
    public static void setName(int xNode, String sName)
    {
        org.w3c.dom.Node nNode = dom(xNode);

        nNode.getOwnerDocument().renameNode(nNode, null, sName);
    }

    /**
     * Returns an attribute value.
     * 
     * @param xNode The element.
     * @param sName The attribute name.
     * @param sDefault The value when the attribute is missing.
     * @return The attribute value or the default.
     */
    public static String getAttribute(int xNode, String sName, String sDefault)
    {
        Element eElement = (Element) dom(xNode);

        return eElement.hasAttribute(sName) ? eElement.getAttribute(sName) : sDefault;
    }

    /**
     * Sets an attribute value.
     * 
     * @param xNode The element.
     * @param sName The attribute name.
     * @param sValue The value.
     */
    public static void setAttribute(int xNode, String sName, String sValue)
    {
        ((Element) dom(xNode)).setAttribute(sName, sValue);
    }

    /**
     * Returns the parent element.
     * 
     * @param xNode The node.
     * @return The parent element, or 0.
     */
    public static int getParent(int xNode)
    {
        org.w3c.dom.Node nParent = dom(xNode).getParentNode();

        return nParent instanceof Element ? handle(nParent) : 0;
    }

    /**
     * Returns the topmost ancestor.
     * 
     * @param xNode The node.
     * @return The topmost ancestor, or the node itself.
     */
    public static int getRoot(int xNode)
    {
        org.w3c.dom.Node nNode = dom(xNode);

        while (nNode.getParentNode() instanceof Element)
        {
            nNode = nNode.getParentNode();
        }
        return handle(nNode);
    }

    /**
     * Returns the document of a node.
     * 
     * @param xNode The node.
     * @return The document.
     */
    public static Document getDocument(int xNode)
    {
        return Document.of(dom(xNode));
    }

    /**
     * Returns the last child.
     * 
     * @param xNode The node.
     * @return The last child, or 0.
     */
    public static int getLastChild(int xNode)
    {
        return handle(dom(xNode).getLastChild());
    }

    /**
     * Returns the first child element of a name.
     * 
     * @param xNode The parent.
     * @param sName The child's name.
     * @return The child element, or 0.
     */
    public static int getElement(int xNode, String sName)
    {
        for (org.w3c.dom.Node nChild = dom(xNode).getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
        {
            if (nChild instanceof Element && nChild.getNodeName().equals(sName))
            {
                return handle(nChild);
            }
        }
        return 0;
    }

    /**
     * Returns the text of the first child element of a name.
     * 
     * @param xNode The parent.
     * @param sName The child's name.
     * @param sDefault The value when there is no such child.
     * @return The child's text or the default.
     */
    public static String getDataElement(int xNode, String sName, String sDefault)
    {
        int xChild = getElement(xNode, sName);

        return xChild == 0 ? sDefault : dom(xChild).getTextContent();
    }

    /**
     * Creates an element as the last child of a parent.
     * 
     * @param sName The qualified name.
     * @param xParent The parent.
     * @return The new element.
     */
    public static int createElement(String sName, int xParent)
    {
        org.w3c.dom.Node nParent = dom(xParent);

        return handle(nParent.appendChild(nParent.getOwnerDocument().createElement(sName)));
    }

    /**
     * Moves a node to be the last child of a parent, across documents too.
     * 
     * @param xNode The node.
     * @param xParent The new parent.
     * @return The node.
     */
    public static int appendToChildren(int xNode, int xParent)
    {
        org.w3c.dom.Node nNode = dom(xNode);
        org.w3c.dom.Node nParent = dom(xParent);

        Document.of(nNode).released(nNode);
        if (nNode.getOwnerDocument() != nParent.getOwnerDocument())
        {
            nParent.getOwnerDocument().adoptNode(nNode);
        }
        nParent.appendChild(nNode);
        return xNode;
    }

    /**
     * Copies a node into a new tree of the same document.
     * 
     * @param xNode The node.
     * @param bDeep Whether the children are copied too.
     * @return The copy, with no parent.
     */
    public static int clone(int xNode, boolean bDeep)
    {
        org.w3c.dom.Node nNode = dom(xNode);

        return Document.of(nNode).made(nNode.cloneNode(bDeep));
    }

    /**
     * Writes a node as XML text, without declaration.
     * 
     * @param xNode The node.
     * @param bPretty Whether to indent.
     * @return The XML text.
     */
    public static String writeToString(int xNode, boolean bPretty)
    {
        org.w3c.dom.Node nNode = dom(xNode);
        LSSerializer lsWriter = ((DOMImplementationLS) nNode.getOwnerDocument().getImplementation()).createLSSerializer();

        lsWriter.getDomConfig().setParameter("xml-declaration", false);
        lsWriter.getDomConfig().setParameter("format-pretty-print", bPretty);
        return lsWriter.writeToString(nNode);
    }

    /**
     * Deletes a node and all under it. Unknown handles and 0 are ignored.
     * 
     * @param xNode The node.
     */
    public static void delete(int xNode)
    {
        org.w3c.dom.Node nNode = mNodes.get(xNode);

        if (nNode == null)
        {
            return;
        }
        if (nNode.getParentNode() != null)
        {
            nNode.getParentNode().removeChild(nNode);
        }
        Document.of(nNode).released(nNode);
        free(nNode);
    }

    /**
     * Returns the handle of a DOM node, giving it one if it has none.
     * 
     * @param nNode The DOM node, or null.
     * @return The handle, or 0 for null.
     */
    static int handle(org.w3c.dom.Node nNode)
    {
        if (nNode == null)
        {
            return 0;
        }

        Integer iHandle = (Integer) nNode.getUserData(USER_DATA_KEY);

        if (iHandle == null)
        {
            iHandle = aiLastHandle.incrementAndGet();
            nNode.setUserData(USER_DATA_KEY, iHandle, null);
            mNodes.put(iHandle, nNode);
        }
        return iHandle;
    }

    /**
     * Returns the DOM node of a handle.
     * 
     * @param xNode The handle.
     * @return The DOM node.
     * @throws IllegalArgumentException If the handle is 0 or deleted.
     */
    static org.w3c.dom.Node dom(int xNode)
    {
        org.w3c.dom.Node nNode = mNodes.get(xNode);

        if (nNode == null)
        {
            throw new IllegalArgumentException("Invalid node: " + xNode);
        }
        return nNode;
    }

    /**
     * Frees the handles of a node and all under it.
     * 
     * @param nNode The node.
     */
    private static void free(org.w3c.dom.Node nNode)
    {
        Integer iHandle = (Integer) nNode.getUserData(USER_DATA_KEY);

        if (iHandle != null)
        {
            mNodes.remove(iHandle);
            nNode.setUserData(USER_DATA_KEY, null, null);
        }
        for (org.w3c.dom.Node nChild = nNode.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
        {
            free(nChild);
        }
    }
}
