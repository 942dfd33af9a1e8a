/*
 * Resolves namespace prefixes to URIs for both Xalan's PrefixResolver and the package's own
 * resolver interface, with both lookups delegated to NamespaceConstants.
 */
package com.melvirel.coe.util.xml.dom.internal;

import com.melvirel.coe.util.xml.dom.NamespaceConstants;

import org.apache.xml.utils.PrefixResolver;
import org.w3c.dom.Node;

/**
 * Internal prefix resolver.
 * 
 */
public class NamespacePrefixResolver_Jdk14 implements PrefixResolver, com.melvirel.coe.util.xml.dom.PrefixResolver
{
    /**
     * @see org.apache.xml.utils.PrefixResolver#getBaseIdentifier()
     */
    public String getBaseIdentifier()
    {
        return "";
    }

    /**
     * @see org.apache.xml.utils.PrefixResolver#getNamespaceForPrefix(java.lang.String,
     *      org.w3c.dom.Node)
     */
    public String getNamespaceForPrefix(String sPrefix, Node nContext)
    {
        // The context node is ignored, so a prefix maps to the same namespace wherever it appears
        // in the document.
        return NamespaceConstants.getNamespaceForPrefix(sPrefix);
    }

    /**
     * @see com.melvirel.coe.util.xml.dom.PrefixResolver#getNamespaceForPrefix(java.lang.String)
     */
    public String getNamespaceForPrefix(String sPrefix)
    {
        // Shares the same lookup as the Xalan overload, so both interfaces always agree.
        return NamespaceConstants.getNamespaceForPrefix(sPrefix);
    }

    /**
     * @see org.apache.xml.utils.PrefixResolver#handlesNullPrefixes()
     */
    public boolean handlesNullPrefixes()
    {
        // Tells Xalan not to pass null prefixes here.
        return false;
    }
}
