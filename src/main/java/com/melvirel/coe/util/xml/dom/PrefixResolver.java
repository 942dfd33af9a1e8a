package com.melvirel.coe.util.xml.dom;

/**
 * Resolves XML namespace prefixes to namespace URIs.
 */
public interface PrefixResolver
{
    /**
     * Returns the namespace URI of a prefix.
     * 
     * @param sPrefix The prefix.
     * @return The namespace URI, or null if the prefix is not known.
     */
    public String getNamespaceForPrefix(String sPrefix);
}
