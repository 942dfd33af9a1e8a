package com.eibus.xml.nom;

/**
 * Stand-in for the platform's XML library (NOM): thrown when XML cannot be loaded or parsed.
 */
public class XMLException extends Exception
{
    /**
     * Creates a new exception.
     * 
     * @param sMessage The reason.
     * @param tCause The underlying error.
     */
    public XMLException(String sMessage, Throwable tCause)
    {
        super(sMessage, tCause);
    }
}
