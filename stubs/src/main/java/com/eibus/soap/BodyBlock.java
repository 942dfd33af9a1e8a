package com.eibus.soap;

import com.eibus.xml.nom.Node;
import com.melvirel.coe.actester.IBodyBlockStub;

/**
 * Stand-in for the platform's SOAP processor host: the request or response block of a SOAP
 * transaction, wrapping an XML node.
 */
public class BodyBlock implements IBodyBlockStub
{
    /**
     * The wrapped XML node.
     */
    private int xNode;

    /**
     * The counterpart block of the same transaction.
     */
    private BodyBlock bbOther;

    /**
     * Creates a new body block.
     * 
     * @param xNode The wrapped XML node.
     * @param mdDefinition The method definition (not used by the stand-in).
     * @param oContext The platform's transaction context (not used by the stand-in).
     * @param bRequest Whether this is the request block (not used by the stand-in).
     */
    public BodyBlock(int xNode, MethodDefinition mdDefinition, Object oContext, boolean bRequest)
    {
        this.xNode = xNode;
    }

    /**
     * Returns the wrapped XML node.
     * 
     * @return The XML node.
     */
    public int getXMLNode()
    {
        return xNode;
    }

    /**
     * @see com.melvirel.coe.actester.IBodyBlockStub#setOtherBodyBlock(com.eibus.soap.BodyBlock)
     */
    @Override
    public void setOtherBodyBlock(BodyBlock bbOther)
    {
        this.bbOther = bbOther;
    }

    /**
     * Deletes the whole XML tree that the wrapped node sits in.
     * 
     * @see com.melvirel.coe.actester.IBodyBlockStub#clear()
     */
    @Override
    public void clear()
    {
        if (xNode != 0)
        {
            Node.delete(Node.getRoot(xNode));
            xNode = 0;
        }
    }
}
