package com.melvirel.coe.actester.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Describes one expected connection. It holds either a fixed full response or a body plus content
 * type for the 200 template. The server's worker thread fills the request fields after handling
 * the connection.
 */
public class HttpResponseInfo
{
    //~ Members --------------------------------------------------------------------------------------------------------

    boolean needAuthentication = true;
    CountDownLatch requestHandledSync = new CountDownLatch(1);
    /**
     * Set by the worker thread when handling this entry fails. waitForCompletion rethrows it.
     */
    Exception workerThreadException;

    /**
     * The server stores keys lowercased, which is why getRequestHeader lowercases its argument.
     */
    Map<String, String> requestHeaders = new HashMap<String, String>();
    String requestMethod;
    String requestPath;
    String requestProtocol;
    String requestBody;
    boolean requestAuthenticated;

    String responseContents;
    String responseBody;
    String responseContentType;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public HttpResponseInfo(String responseContentType, String responseBody)
    {
        this.responseContentType = responseContentType;
        this.responseBody = responseBody;
        // This form turns authentication off. The fixed-response single-argument constructor keeps
        // the default of true.
        this.needAuthentication = false;
    }

    public HttpResponseInfo(String responseContentType, String responseBody, boolean bNeedsAuthentication)
    {
        this.responseContentType = responseContentType;
        this.responseBody = responseBody;
        this.needAuthentication = bNeedsAuthentication;
    }

    public HttpResponseInfo(String fullResponse)
    {
        // needAuthentication stays true, so the request must carry an Authorization header or a
        // 401 is sent instead of this text.
        this.responseContents = fullResponse;
    }

    public HttpResponseInfo(String fullResponse, boolean bNeedsAuthentication)
    {
        this.responseContents = fullResponse;
        this.needAuthentication = bNeedsAuthentication;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the responsebody in case the response was built up from a body and content type. Note that this method
     * will not work in case {@link #HttpResponseInfo(String)} was used.
     * 
     * @return The responseBody.
     */
    public String getResponseBody()
    {
        return responseBody;
    }

    /**
     * Sets the response body. This has no effect in case the response was build up with a fixed response.
     * 
     * @param responseBody
     *            What to set as the responsebody.
     */
    public void setResponseBody(String responseBody)
    {
        this.responseBody = responseBody;
    }

    /**
     * Returns the fixed responsebody. Corresponds to one of the constructors.
     * 
     * @return The response contents.
     */
    public String getResponseContents()
    {
        return responseContents;
    }

    /**
     * Sets the fixed response body. This has no effect in case the response was build up with a response body and
     * content type.
     * 
     * @param responseContents
     *            What value to set.
     */
    public void setResponseContents(String responseContents)
    {
        this.responseContents = responseContents;
    }

    /**
     * Returns the content type returned to the user. This has only effect in case the response was build up from args
     * responseBody and contenttype.
     * 
     * @return
     */
    public String getResponseContentType()
    {
        return responseContentType;
    }

    /**
     * Sets the response's content type. This is ignored in case the response was build from a fixed response.
     * 
     * @param responseContentType
     *            What to set as the content type.
     */
    public void setResponseContentType(String responseContentType)
    {
        this.responseContentType = responseContentType;
    }

    /**
     * Returns true after request was made in case the incoming request was authenticated.
     * 
     * @return
     */
    public boolean wasRequestAuthenticated()
    {
        // True only after the generated 200 response was sent. It stays false for fixed responses
        // and 401 replies, even when an Authorization header was present.
        return requestAuthenticated;
    }

    public String getRequestBody()
    {
        return requestBody;
    }

    public String getRequestContentType()
    {
        return getRequestHeader("content-type");
    }

    public String getRequestHeader(String name)
    {
        if(requestHeaders == null)
            return null;

        // name must not be null.
        return requestHeaders.get(name.toLowerCase());
    }

    /**
     * Returns the HTTP headers specified in the request.
     * 
     * @return
     */
    public Map<String, String> getRequestHeaders()
    {
        return requestHeaders;
    }

    /**
     * Returns the HTTP request method in the request header line.
     * 
     * @return
     */
    public String getRequestMethod()
    {
        return requestMethod;
    }

    /**
     * Returns the HTTP request path in the request header.
     * 
     * @return
     */
    public String getRequestPath()
    {
        return requestPath;
    }

    /**
     * Returns the HTTP protocol definition in the request.
     * 
     * @return
     */
    public String getRequestProtocol()
    {
        return requestProtocol;
    }

    /**
     * Returns true in case we need to do authentication.
     * 
     * @return
     */
    public boolean isNeedAuthentication()
    {
        return needAuthentication;
    }

    /**
     * Sets whether authentication is needed. In case set to true, a request with an 'Authorization' header is
     * required. If not found, then a 401 authorization required is returned to the client.
     * 
     * @param needAuthentication
     *            What to set.
     */
    public void setNeedAuthentication(boolean needAuthentication)
    {
        this.needAuthentication = needAuthentication;
    }

    /**
     * Waits for the request to be completed.
     * 
     * @param maxTimeout
     *            Maximum time this call wil block.
     */
    public void waitForCompletion(long maxTimeout)
        throws Exception
    {
        if(requestHandledSync == null)
            return;
        
        // An expired timeout is reported, and a later call waits again.
        if(!requestHandledSync.await(maxTimeout, TimeUnit.MILLISECONDS))
            throw new TimeoutException("The request was not handled within " + maxTimeout + " ms.");
        // Clearing the latch makes any later call return at once, without rethrowing a worker
        // exception.
        requestHandledSync = null;
        
        if(workerThreadException != null)
            throw workerThreadException;
    }
}
