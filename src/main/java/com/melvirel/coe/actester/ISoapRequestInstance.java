package com.melvirel.coe.actester;

import com.eibus.soap.BodyBlock;
import com.eibus.soap.MethodDefinition;
import com.eibus.soap.SOAPTransaction;

/**
 * This class represents the stub for the {@link SOAPRequestInstance} class.
 */
public interface ISoapRequestInstance
{

    /**
     * Clear the SOAP request.
     * 
     */
    public void clear();

    /**
     * Get the request body block.
     * 
     * @return request body block.
     */
    public BodyBlock getRequest();

    /**
     * Get the response body block.
     * 
     * @return response body block.
     */
    public BodyBlock getResponse();

    /**
     * This method returns the Method Definition for this transaction.
     * 
     * @return The Method Definition Object.
     */
    public MethodDefinition getMethodDefinition();

    /**
     * This method creates and fills a {@link SOAPTransaction} instance for this request instance.
     * 
     * @return A new SOAPTransaction object.
     */
    public SOAPTransaction createSoapTransaction();
}
