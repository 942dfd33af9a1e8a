package com.eibus.connector.nom;

import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.melvirel.coe.actester.IConnectorStub;
import com.melvirel.coe.actester.MessageWaitData;
import com.melvirel.coe.util.soap.SOAPException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's bus connector: pairs requests and responses in-process. A wait
 * object is registered under the method name of a message (a response's name without its
 * "Response" ending), or under an organization and user.
 */
public class Connector implements IConnectorStub
{
    /**
     * The registered wait objects by key.
     */
    private final Map<String, MessageWaitData> mWaitData = new ConcurrentHashMap<String, MessageWaitData>();

    /**
     * @see com.melvirel.coe.actester.IConnectorStub#createConnectorRequestWaitObject(int, long)
     */
    @Override
    public MessageWaitData createConnectorRequestWaitObject(int xTxNode, long lTimeout)
    {
        return createConnectorRequestWaitObject(xTxNode, lTimeout, false);
    }

    /**
     * @see com.melvirel.coe.actester.IConnectorStub#createConnectorRequestWaitObject(int, long,
     *      boolean)
     */
    @Override
    public MessageWaitData createConnectorRequestWaitObject(int xMsgNode, long lTimeout, boolean bIsResponse)
    {
        return register(getMessageKey(xMsgNode, bIsResponse), lTimeout);
    }

    /**
     * @see com.melvirel.coe.actester.IConnectorStub#createConnectorRequestWaitObject(java.lang.String,
     *      java.lang.String, long)
     */
    @Override
    public MessageWaitData createConnectorRequestWaitObject(String sOrgId, String sOrgUserId, long lTimeout)
    {
        return register(sOrgId + "/" + sOrgUserId, lTimeout);
    }

    /**
     * @see com.melvirel.coe.actester.IConnectorStub#insertResponse(int, long)
     */
    @Override
    public MessageWaitData insertResponse(int xMsgNode, long lResponseTimeout)
    {
        return respond(getMessageKey(xMsgNode, true), xMsgNode, lResponseTimeout);
    }

    /**
     * @see com.melvirel.coe.actester.IConnectorStub#insertResponse(java.lang.String, java.lang.String,
     *      int, long)
     */
    @Override
    public MessageWaitData insertResponse(String sOrgId, String sOrgUserId, int xResponseNode, long lResponseTimeout)
    {
        return respond(sOrgId + "/" + sOrgUserId, xResponseNode, lResponseTimeout);
    }

    /**
     * Waits at most the wait object's timeout for its response.
     * 
     * @see com.melvirel.coe.actester.IConnectorStub#waitForConnectorRequest(com.melvirel.coe.actester.MessageWaitData)
     */
    @Override
    public int waitForConnectorRequest(MessageWaitData mwdWaitData)
        throws InterruptedException, SOAPException
    {
        boolean bAnswered = mwdWaitData.getWaitObject().await(mwdWaitData.getTimeout(), TimeUnit.MILLISECONDS);

        mWaitData.remove(mwdWaitData.getWaitKey(), mwdWaitData);
        if (!bAnswered)
        {
            throw new SOAPException("No response for " + mwdWaitData.getWaitKey() + " within "
                                    + mwdWaitData.getTimeout() + " ms.");
        }
        return mwdWaitData.getResponseNode();
    }

    /**
     * Returns the wait object of a key, registering a new one if there is none.
     * 
     * @param sKey The key.
     * @param lTimeout The timeout of a new wait object.
     * @return The wait object.
     */
    private MessageWaitData register(String sKey, long lTimeout)
    {
        return mWaitData.computeIfAbsent(sKey, k -> new MessageWaitData(k, lTimeout));
    }

    /**
     * Puts a response on the wait object of a key and releases its waiter.
     * 
     * @param sKey The key.
     * @param xResponseNode The response node.
     * @param lResponseTimeout The response timeout.
     * @return The wait object.
     */
    private MessageWaitData respond(String sKey, int xResponseNode, long lResponseTimeout)
    {
        MessageWaitData mwdWaitData = register(sKey, lResponseTimeout);

        mwdWaitData.setResponseNode(xResponseNode);
        mwdWaitData.setResponseTimeout(lResponseTimeout);
        mwdWaitData.getWaitObject().countDown();
        return mwdWaitData;
    }

    /**
     * Returns the key of a message: the name of its method element (the first element in
     * SOAP:Body of an envelope, else the node itself), without the "Response" ending for a
     * response.
     * 
     * @param xMsgNode The message node.
     * @param bIsResponse Whether the message is a response.
     * @return The key.
     */
    private static String getMessageKey(int xMsgNode, boolean bIsResponse)
    {
        int xMethod = Find.firstMatch(xMsgNode, "<><SOAP:Body><>");
        String sName = Node.getName(xMethod != 0 ? xMethod : xMsgNode);

        if (bIsResponse && sName.endsWith("Response"))
        {
            sName = sName.substring(0, sName.length() - "Response".length());
        }
        return sName;
    }
}
