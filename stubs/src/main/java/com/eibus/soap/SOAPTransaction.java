package com.eibus.soap;

import com.melvirel.coe.actester.ISoapRequestInstance;

/**
 * Stand-in for the platform's SOAP processor host: the transaction that a test hands to the
 * connector under test.
 */
public class SOAPTransaction
{
    /**
     * The request instance of this transaction.
     */
    private final ISoapRequestInstance sriRequest;

    /**
     * Creates a new transaction.
     * 
     * @param sriRequest The request instance.
     */
    public SOAPTransaction(ISoapRequestInstance sriRequest)
    {
        this.sriRequest = sriRequest;
    }
}
