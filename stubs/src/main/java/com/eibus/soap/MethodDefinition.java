package com.eibus.soap;

import com.eibus.xml.nom.Node;

/**
 * Stand-in for the platform's SOAP processor host: the definition (implementation XML) of a SOAP
 * method.
 */
public class MethodDefinition
{
    /**
     * The definition XML.
     */
    private int xDefinition;

    /**
     * Creates a new method definition.
     * 
     * @param xDefinition The definition XML, which this object then owns.
     */
    public MethodDefinition(int xDefinition)
    {
        this.xDefinition = xDefinition;
    }

    /**
     * Deletes the definition XML.
     */
    public void clear()
    {
        Node.delete(xDefinition);
        xDefinition = 0;
    }
}
