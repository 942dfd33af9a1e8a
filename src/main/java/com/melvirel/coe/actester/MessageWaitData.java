package com.melvirel.coe.actester;

import java.util.concurrent.CountDownLatch;

/**
 * This class contains the data used for waiting on SOAP messages.
 */
public class MessageWaitData
{
    /**
     * This field holds value of the Wait Key for the data object.
     */
    private String waitKey;
    /**
     * This field holds value of the Timeout value key for the data object.
     */
    private long timeout;
    /**
     * This field holds value of the CountdownLatch key for the data object.
     */
    private CountDownLatch waitObject = new CountDownLatch(1);
    /**
     * This field holds value of the response node.
     */
    private int responseNode;
    /**
     * This field holds value of the Timeout value to wait for the response node.
     */
    private long responseTimeout = -1;

    /**
     * Creates a new MessageWaitData object.
     *
     * @param  key  The wait key.
     * @param  to   The timeout value.
     */
    public MessageWaitData(String key,
                             long to)
    {
        waitKey = key;
        timeout = to;
    }

    /**
     * Retrieves the responseNode.
     *
     * @return  The responseNode.
     */
    public int getResponseNode()
    {
        // Returns 0 until setResponseNode is called, so callers cannot tell 0 from an unset value.
        return responseNode;
    }

    /**
     * Sets the responseNode.
     *
     * @param  responseNode  The responseNode to set.
     */
    public void setResponseNode(int responseNode)
    {
        // Set this before counting down the latch. The field is not volatile, so the
        // countDown/await ordering is what makes the value visible to the waiting thread.
        this.responseNode = responseNode;
    }

    /**
     * Retrieves the timeout.
     *
     * @return  The timeout.
     */
    public long getTimeout()
    {
        return timeout;
    }

    /**
     * Sets the timeout.
     *
     * @param  timeout  The timeout to set.
     */
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Retrieves the waitKey.
     *
     * @return  The waitKey.
     */
    public String getWaitKey()
    {
        return waitKey;
    }

    /**
     * Sets the waitKey.
     *
     * @param  waitKey  The waitKey to set.
     */
    public void setWaitKey(String waitKey)
    {
        this.waitKey = waitKey;
    }

    /**
     * Retrieves the waitObject.
     *
     * @return  The waitObject.
     */
    public CountDownLatch getWaitObject()
    {
        return waitObject;
    }

    /**
     * Sets the waitObject.
     *
     * @param  waitObject  The waitObject to set.
     */
    public void setWaitObject(CountDownLatch waitObject)
    {
        // A latch cannot be reset, so waiting again needs a fresh one. Threads already blocked on
        // the old latch are released only by counting that one down.
        this.waitObject = waitObject;
    }

    /**
     * Retrieves the responseTimeout.
     *
     * @return  The responseTimeout.
     */
    public long getResponseTimeout()
    {
        // Returns -1 until set, because the constructor sets only timeout.
        return responseTimeout;
    }

    /**
     * Sets the responseTimeout.
     *
     * @param  responseTimeout  The responseTimeout to set.
     */
    public void setResponseTimeout(long responseTimeout)
    {
        this.responseTimeout = responseTimeout;
    }
}
