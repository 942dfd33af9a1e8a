package com.melvirel.coe.util.xml.dom;

/**
 * The fixed table of the namespace prefixes that the project's XML uses.
 */
public class NamespaceConstants
{
    /**
     * The SOAP 1.1 envelope namespace, bound to the prefix SOAP.
     */
    public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Returns the namespace URI of a prefix from the fixed table.
     * 
     * @param sPrefix The prefix.
     * @return The namespace URI, or null if the prefix is not in the table.
     */
    public static String getNamespaceForPrefix(String sPrefix)
    {
        if ("SOAP".equals(sPrefix))
        {
            return NS_SOAP;
        }

        return null;
    }
}
