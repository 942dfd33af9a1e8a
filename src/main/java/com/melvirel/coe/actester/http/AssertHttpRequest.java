/*
 * Static JUnit checks that compare what the stub server recorded about an incoming request (body,
 * content type, headers, URL path and method) with expected values. Any expected argument left
 * null skips its check, and the shorter overloads pass null for the trailing ones. The instance
 * method checks a client-side body and content-type header against an expected response in the
 * same skip-on-null way.
 */
package com.melvirel.coe.actester.http;

import java.net.URL;
import java.util.Map;

import junit.framework.Assert;

public class AssertHttpRequest
{
    //~ Methods --------------------------------------------------------------------------------------------------------

    public static void assertRequestEquals(String sRequestBody, String sRequestContentType, Map<String, String> headers,
                                           URL expectedUrl, String expectedMethod, HttpResponseInfo response)
    {
        // A null expected value means the field is not checked, not that the recorded value must
        // be null.
        if(sRequestBody != null)
            Assert.assertEquals(sRequestBody, response.getRequestBody());
        if(sRequestContentType != null)
            Assert.assertEquals(sRequestContentType, response.getRequestContentType());
        
        if(headers != null)
        {
            // Only the listed headers are compared, and each must match exactly; extra request
            // headers are ignored. Names match regardless of case because getRequestHeader
            // lowercases the key.
            for(Map.Entry<String,String> e : headers.entrySet())
                Assert.assertEquals(e.getValue(), response.getRequestHeader(e.getKey()));
        }
        
        // Only the path part of the URL is compared; host and port are ignored.
        if(expectedUrl != null)
            Assert.assertEquals(expectedUrl.getPath(), response.getRequestPath());
        if(expectedMethod != null)
            Assert.assertEquals(expectedMethod, response.getRequestMethod());
    }

    public static void assertRequestEquals(String sRequestBody, String sRequestContentType, Map<String, String> headers,
                                           URL expectedUrl, HttpResponseInfo response)
    {
        assertRequestEquals(sRequestBody, sRequestContentType, headers, expectedUrl, null, response);
    }

    public static void assertRequestEquals(String sRequestBody, String sRequestContentType, Map<String, String> headers,
                                           HttpResponseInfo response)
    {
        assertRequestEquals(sRequestBody, sRequestContentType, headers, null, null, response);
    }

    public static void assertRequestEquals(String sRequestBody, String sRequestContentType, HttpResponseInfo response)
    {
        assertRequestEquals(sRequestBody, sRequestContentType, null, null, null, response);
    }
    
    /**
     * Checks the response contents with the expected values.
     * 
     * @param expectedResponse
     * @param actualBody
     * @param actualHeaders
     */
    public void assertResponseEquals(HttpResponseInfo expectedResponse, String actualBody, Map<String, String> actualHeaders)
    {
        if(expectedResponse.getResponseBody() != null)
            Assert.assertEquals(expectedResponse.getResponseBody(), actualBody);
        // The header is looked up under the lowercase key "content-type", so actualHeaders must
        // use lowercase names; a null map skips the check.
        if(expectedResponse.getResponseContentType() != null && actualHeaders != null)
            Assert.assertEquals(expectedResponse.getResponseContentType(), actualHeaders.get("content-type"));
    }
}
