package com.melvirel.coe.actester;

import com.melvirel.coe.util.soap.SOAPException;

/**
 * This class represents the stub for the {@link Connector} class.
 */
public interface IConnectorStub
{
    /**
     * This method creates a wait object for a connector request.
     * 
     * @param txNode
     *            The node to track.
     * @param timeOut
     *            The time out to wait for a response.
     * @return The wait object for the request.
     */
    public MessageWaitData createConnectorRequestWaitObject(int txNode, long timeOut);

    /**
     * This method creates a wait object for a connector request.
     * 
     * @param msgNode
     *            The message node to track.
     * @param responseTimeout
     *            The time out to wait for a response.
     * @param isResponse
     *            If the message is a response.
     * @return The wait object for the request.
     */
    public MessageWaitData createConnectorRequestWaitObject(int msgNode, long responseTimeout, boolean isResponse);

    /**
     * This method creates a wait object for a connector request.
     * 
     * @param orgId
     *            The organization ID.
     * @param orgUserId
     *            The organization user ID.
     * @param responseTimeout
     *            The time out to wait for the response.
     * @return The wait object for the request.
     */
    public MessageWaitData createConnectorRequestWaitObject(String orgId, String orgUserId, long responseTimeout);

    /**
     * This method inserts a response.
     * 
     * @param msgNode
     *        The message node.
     * @param responseTimeout The response timeout.
     * @return The wait object for the response.
     */
    public MessageWaitData insertResponse(int msgNode, long responseTimeout);

    /**
     * This method inserts a response.
     * 
     * @param orgId The organization ID.
     * @param orgUserId The organization user ID.
     * @param responseNode The response node
     * @param responseTimeout The response timeout.
     * @return The wait object for the response.
     */
    public MessageWaitData insertResponse(String orgId, String orgUserId, int responseNode, long responseTimeout);

    /**
     * This method waits for the result data object to be returned and gets the response SOAP node.
     * 
     * @param waitData The wait object to wait on.
     * @return The response node.
     * @throws SOAPException
     * @throws InterruptedException
     */
    public int waitForConnectorRequest(MessageWaitData waitData) throws InterruptedException, SOAPException;
}
