package com.melvirel.coe.util.soap;

/**
 * Thrown when a SOAP message exchange fails.
 */
public class SOAPException extends Exception
{
    /**
     * Creates a new exception.
     * 
     * @param sMessage The reason of the failure.
     */
    public SOAPException(String sMessage)
    {
        super(sMessage);
    }
}
