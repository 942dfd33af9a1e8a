/*
 * Runs a small HTTP server on a background thread that answers a fixed sequence of requests, one
 * connection per HttpResponseInfo in the order given, and records each request's line, headers and
 * body into that same object. startListening binds a socket, either at the given address or at a
 * free port on the local host, and hands it to a WorkerThread. The worker accepts a connection,
 * parses the request, and writes a 401 template reply, a fixed raw reply or a 200 template reply,
 * then releases that entry's latch. Tests wait on each entry and then on the server, which closes
 * the socket if the worker is still running when the time runs out.
 */
package com.melvirel.coe.actester.http;

import com.melvirel.coe.util.FileUtils;
import com.melvirel.coe.util.io.MaxLengthReader;
import com.melvirel.coe.util.template.TextTemplate;
import com.melvirel.coe.util.template.VariableContext;
import com.eibus.xml.nom.Document;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates a stub HTTP server which replies with a predetermined server reply.
 */
public class HttpServerStub
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final TextTemplate ttDefaultResponse_401_AUTH_REQUIRED;
    private static final TextTemplate ttDefaultResponse_200_OK;
    /**
     * Static, so turning logging on affects every server instance in the JVM.
     */
    private static boolean bLogging = false;
    /**
     * Always true, so a request body is read whenever a Content-Length header is present.
     */
    private static final boolean bLogMessages = true;

    private final InetSocketAddress defaultListenAddress;
    private InetSocketAddress listenAddress;

    /**
     * The caller's array is used as is; the worker writes request data directly into these
     * objects, which is how tests read the results.
     */
    private final HttpResponseInfo[] httpRequests;
    private WorkerThread requestHandler;

    /**
     * Points to the current request that is being listened to.
     */
    private final AtomicInteger currentRequestPointer = new AtomicInteger(0);
    private Document dDoc;
    /**
     * Group 1 is the method, group 2 a path starting with "/" up to the first space, and group 3
     * the rest. For example, "GET /testing HTTP/1.1" gives GET, /testing and HTTP/1.1. A request
     * target that does not start with "/" does not match.
     */
    private static final Pattern pRequestLinePattern = Pattern.compile("^(\\w+)\\s+(/[^ ]*)\\s+(.*)$");

    /**
     * Both templates are loaded once per class load; if either fails to load, the
     * IllegalStateException aborts class initialisation, so the class cannot be used.
     */
    static
    {
        String txt;
        try
        {
            txt = FileUtils.readTextResourceContents("templates/HTTPRESPONSE_401_AUTH_REQUIRED.txt", HttpServerStub.class);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Unable to load the template: HTTPRESPONSE_401_AUTH_REQUIRED.txt", e);
        }
        ttDefaultResponse_401_AUTH_REQUIRED = TextTemplate.createFromString(txt, true);
        
        try
        {
            txt = FileUtils.readTextResourceContents("templates/HTTPRESPONSE_200_OK.txt", HttpServerStub.class);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new IllegalStateException("Unable to load the template: HTTPRESPONSE_200_OK.txt", e);
        }
        ttDefaultResponse_200_OK = TextTemplate.createFromString(txt, true);
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this server.
     * 
     * @param addrToListen
     *            What address to listen to.
     * @param httpRequestInfo
     *            Info about the HTTP requests that are returned.
     */
    public HttpServerStub(InetSocketAddress addrToListen, HttpResponseInfo... httpRequestInfo)
    {
        // Check the arguments
        if(addrToListen == null)
            throw new NullPointerException("Socket address is null");
        if(httpRequestInfo == null)
            throw new NullPointerException("HTTP request info array is null.");
        // An empty array is rejected because the worker would have no request to answer; note the
        // exception type is NullPointerException here too.
        if(httpRequestInfo.length == 0)
            throw new NullPointerException("HTTP request info array is empty.");

        defaultListenAddress = addrToListen;
        this.httpRequests = httpRequestInfo;
    }

    /**
     * Creates a new instance of this server. We will listen to a random port.
     * 
     * @param httpRequestInfo
     *            Info about the HTTP requests that are returned.
     */
    public HttpServerStub(HttpResponseInfo... httpRequestInfo)
    {
        if(httpRequestInfo == null)
            throw new NullPointerException("HTTP request info array is null.");
        if(httpRequestInfo.length == 0)
            throw new NullPointerException("HTTP request info array is empty.");

        // A null default address makes startListening bind an ephemeral port on the local host.
        defaultListenAddress = null;
        this.httpRequests = httpRequestInfo;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Starts listening. The call will return immediately and the server will bind/listen and answer the requests in a
     * thread
     * 
     * @return The address the server is started on.
     * @throws IOException
     *             If the server socket could not be opened.
     */
    public InetSocketAddress startListening()
        throws IOException
    {
        // Only one worker may run at a time; waitForCompletion clears the handler.
        // currentRequestPointer is not reset, so a later start only serves entries that have not
        // been taken yet.
        if(requestHandler != null)
            throw new IllegalStateException("Request handler is already started.");

        // The socket is created unbound so the code can choose the bind address; if binding fails,
        // it is closed before the exception is rethrown so the handle is not left open.
        ServerSocket listenSocket = new ServerSocket();
        try
        {
            if(defaultListenAddress != null)
            {
                listenSocket.bind(defaultListenAddress);
                listenAddress = defaultListenAddress;
            }
            else
            {
                // Port 0 lets the operating system pick a free port, so the actual address must be
                // read back from the socket.
                listenSocket.bind(new InetSocketAddress(InetAddress.getLocalHost(), 0));
                listenAddress = (InetSocketAddress) listenSocket.getLocalSocketAddress();
            }
        }
        catch(IOException e)
        {
            listenSocket.close();
            throw e;
        }

        requestHandler = new WorkerThread(listenSocket);
        // Binding happens before the thread starts, so the returned address can be used at once;
        // clients that connect before accept runs wait in the socket backlog.
        new Thread(requestHandler).start();
        return listenAddress;
    }

    /**
     * Waits for the worker thread to be finished. Note that the thread should have been started by calling
     * {@link #startListening()}.
     * 
     * @param maxTime
     *            Maximum time this method should wait.
     */
    public void waitForCompletion(long maxTime)
        throws InterruptedException
    {
        if(requestHandler == null)
            throw new IllegalStateException("Request handler is not started.");

        // After maxTime the listen socket is closed, so a worker still waiting in accept ends and
        // records the failure on each entry it did not serve. The handler is cleared either way.
        if(!requestHandler.threadAliveSync.await(maxTime, TimeUnit.MILLISECONDS))
        {
            try
            {
                // Closing the socket makes a pending accept throw, which lets the worker end its
                // loop.
                requestHandler.listenSocket.close();
            }
            catch(IOException e)
            {
                ;
            }
        }
        // Cleared even after a timeout, so the server can be started again.
        requestHandler = null;
    }

    /**
     * Creates a dummy URL which can be used to connect to this stub server. The listener should have been already
     * started.
     * 
     * @param sFile
     *            The file path to add.
     * @return The URL to connect to.
     * @throws MalformedURLException
     */
    public URL createStubUrl(String sFile)
        throws MalformedURLException
    {
        if(listenAddress == null)
        {
            throw new IllegalStateException("Listen address is not set. Probably the listener is not started.");
        }

        // A null or empty path becomes "/", so the URL always has a path.
        if(sFile == null || sFile.length() == 0)
            sFile = "/";

        // Uses the host name of the listen address; for the ephemeral case this is the local host
        // name.
        return new URL("http", listenAddress.getHostName(), listenAddress.getPort(), sFile);
    }

    /**
     * Returns the address to which the server should listen.
     * 
     * @return The default listen address.
     */
    public SocketAddress getDefaultListenAddress()
    {
        return defaultListenAddress;
    }

    /**
     * Returns the listening address that was used when the listener was started. Only has a valid value after the
     * {@link #startListening()} is called.
     * 
     * @return The actual listen address used when starting the listener. May return null if the listener is not
     *         started.
     */
    public SocketAddress getListenAddress()
    {
        return listenAddress;
    }

    /**
     * Returns whether logging is enabled or not.
     * 
     * @return Whether to log.
     */
    public static boolean isLogging()
    {
        return bLogging;
    }

    /**
     * Sets whether logging is enabled or not.
     * 
     * @param bLogging
     *            Whether to enabled logging.
     */
    public static void setLogging(boolean bLogging)
    {
        HttpServerStub.bLogging = bLogging;
    }
    
    //~ Main -----------------------------------------------------------------------------------------------------------
    public static void main(String[] args)
        throws Exception
    {
        // Both entries turn authentication off, so each connection gets a 200 reply; each
        // openStream consumes one entry, in array order.
        HttpResponseInfo[] responses = new HttpResponseInfo[] { new HttpResponseInfo("text/plain",
                                                                                     "MY RESPONSE MESSAGE", false),
                                                                new HttpResponseInfo("text/plain",
                                                                                     "MY RESPONSE MESSAGE2", false) };
        String request = "MY REQUEST MESSAGE";

        HttpServerStub hss = new HttpServerStub(responses);
        hss.startListening();
        System.out.println("Stub address is: " + hss.getListenAddress());
        URL stuburl = hss.createStubUrl("/testing");

        System.out.println("Stub response data:");
        System.out.println(FileUtils.readContents(new InputStreamReader(stuburl.openStream())));
        // Waiting on the first entry also rethrows any exception the worker stored for it.
        responses[0].waitForCompletion(1000);
        System.out.println(FileUtils.readContents(new InputStreamReader(stuburl.openStream())));
        responses[1].waitForCompletion(1000);
        // The worker ends by itself after the second entry, so this normally returns quickly.
        hss.waitForCompletion(1000);

        int i = 0;
        for(HttpResponseInfo hri : responses)
        {
            System.out.println("  Test results for test #" + (i + 1));
            System.out.println("    Request method: " + hri.getRequestMethod());
            System.out.println("    Request path: " + hri.getRequestPath());
            System.out.println("    Request protocol: " + hri.getRequestProtocol());
            System.out.println("    HTTP Headers: ");
            // Header names print in lowercase because the worker stores them that way.
            for(Map.Entry<String, String> e : hri.getRequestHeaders().entrySet())
            {
                System.out.println("      " + e.getKey() + ": " + e.getValue());
            }
            System.out.println("    Request body:");
            System.out.println(hri.getRequestBody());
            System.out.println();
            i++;
        }
    }
    
    //~ Inner Classes --------------------------------------------------------------------------------------------------

    private class WorkerThread
        implements Runnable
    {
        /**
         * Shared with the server so waitForCompletion can close it to unblock accept.
         */
        protected ServerSocket listenSocket;
        /**
         * Counted down once when run ends, whether normally or by an exception.
         */
        protected CountDownLatch threadAliveSync = new CountDownLatch(1);

        public WorkerThread(ServerSocket listenSocket)
        {
            this.listenSocket = listenSocket;
        }

        @Override
        public void run()
        {
            if(bLogging)
                System.out.println("* Listening for incoming connections at " + listenAddress);

            // The loop runs at most once per entry; with two entries, the pointer takes values 0
            // and 1, then 2 stops the loop.
            int requestCount = httpRequests.length;
            try
            {
                int currentPtr;
                while(true)
                {
                    // getAndIncrement claims the next entry index, so no entry is served twice.
                    currentPtr = currentRequestPointer.getAndIncrement();
                    if(currentPtr >= requestCount)
                        break;

                    if(bLogging)
                        System.out.println("* Listening for request #" + (currentPtr + 1));

                    HttpResponseInfo hri = httpRequests[currentPtr];
                    Socket clientSocket = null;
                    try
                    {
                        // Blocks until a client connects; if the socket has been closed, this
                        // throws, and the same happens for each remaining entry, so each of them
                        // gets an exception and a released latch.
                        clientSocket = listenSocket.accept();
                        hri.requestAuthenticated = handleRequest(clientSocket, hri);
                        if(bLogging)
                            System.out.println("* Request finished.");
                    }
                    catch(Exception e)
                    {
                        if(bLogging)
                        {
                            System.err.println("* Exception while handling the request.");
                            e.printStackTrace(System.err);
                        }

                        // Stored so that HttpResponseInfo.waitForCompletion rethrows it on the
                        // test thread.
                        hri.workerThreadException = e;
                    }
                    finally
                    {
                        if(clientSocket != null)
                        {
                            try
                            {
                                clientSocket.close();
                            }
                            catch(IOException ex)
                            {
                                ;
                            }
                        }

                        // Releases HttpResponseInfo.waitForCompletion.
                        hri.requestHandledSync.countDown();
                    }
                }
            }
            finally
            {
                // Closed after the last entry, so further connections are refused.
                if(listenSocket != null)
                {
                    try
                    {
                        listenSocket.close();
                    }
                    catch(IOException e)
                    {
                        ;
                    }
                }
                
                // Releases HttpServerStub.waitForCompletion.
                threadAliveSync.countDown();
            }
        }

        private boolean handleRequest(Socket s, HttpResponseInfo info) throws IOException
        {
            // Uses the platform default charset to decode the request.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));

            // PRE-Check
            if(info.responseContents == null)
            {
                // The check runs after the connection is accepted, so a misconfigured entry fails
                // that connection with no reply, and the exception reaches the entry's
                // waitForCompletion.
                if(info.responseContentType == null || info.responseContentType.length() == 0)
                {
                    throw new IllegalArgumentException("Argument 'Response content type' is not set.");
                }
                if(info.responseBody == null)
                    throw new NullPointerException("Response data is not set.");
            }
            
            if(bLogging)
                System.out.println("* Incoming request.");

            if(bLogging)
                System.out.println("------------------------------");
            // If the client sends nothing, this is null: method, path and protocol stay null, and
            // the header loop ends at once.
            String requestLine = in.readLine();
            if(requestLine != null)
            {
                if(bLogging)
                    System.out.println(requestLine);
                
                Matcher mMatcher = pRequestLinePattern.matcher(requestLine);
                // With the ^ and $ anchors, find must match the whole line.
                if(!mMatcher.find())
                {
                    throw new IOException("Invalid HTTP request line: " + requestLine);
                }
                
                info.requestMethod = mMatcher.group(1);
                info.requestPath = mMatcher.group(2);
                info.requestProtocol = mMatcher.group(3);
            }

            String headerLine;
            // Headers are read until the first empty line, which ends the header block.
            while((headerLine = in.readLine()) != null)
            {
                if(bLogging)
                    System.out.println(headerLine);

                if(headerLine.length() == 0)
                    break;

                // A colon must be followed by a space; "Host:x" is rejected with an IOException.
                int iPos = headerLine.indexOf(": ");
                if(iPos == -1)
                    throw new IOException("Invalid HTTP header line: " + headerLine);

                String name = headerLine.substring(0, iPos);
                String value = headerLine.substring(iPos + 2);
                // Names are stored in lowercase; if a header repeats, the last value wins.
                info.requestHeaders.put(name.toLowerCase(), value);
            }

            // Without Content-Length, no body is read and requestBody stays null.
            String sLen = info.requestHeaders.get("content-length");
            int iLen;
            if(sLen != null)
            {
                // A non-numeric value throws NumberFormatException, which becomes the entry's
                // stored exception.
                iLen = Integer.parseInt(sLen);
                if(bLogMessages)
                {
                    // The reader is wrapped with the Content-Length value as its limit, and the
                    // wrapper is detached in finally even if reading fails.
                    MaxLengthReader mlrInputWrapper = new MaxLengthReader(in, iLen);
                    try
                    {
                        info.requestBody = FileUtils.readContents(mlrInputWrapper);
                    }
                    finally
                    {
                        mlrInputWrapper.detachSource(true);
                    }
                    if(bLogging)
                        System.out.print(info.requestBody);
                }
            }

            if(bLogging)
                System.out.println("");

            OutputStream os = s.getOutputStream();
            String response;
            boolean bAuthOk = false;
            // Only whether an Authorization header is present is checked; its value is never
            // examined.
            if(info.needAuthentication
                && !info.requestHeaders.containsKey("authorization"))
            {
                if(bLogging)
                    System.out.println("* No authentication found. Asking for that.");

                VariableContext vcContext = new VariableContext(dDoc);
                response = ttDefaultResponse_401_AUTH_REQUIRED.renderTemplate(vcContext);
            }
            else
            {
                // Check if there is a fixed response to return.
                if(info.responseContents != null)
                {
                    // The fixed text is sent verbatim, so it must contain its own status line and
                    // headers; bAuthOk stays false on this path.
                    response = info.responseContents;
                }
                else
                {
                    // Generate the response
                    VariableContext vcContext = new VariableContext(dDoc);
                    vcContext.setVariable("CONTENT_TYPE", info.responseContentType);
                    // The byte count in the platform default charset, which the response is
                    // encoded with below.
                    vcContext.setVariable("CONTENT_LENGTH", Integer.toString(info.responseBody.getBytes().length));
                    vcContext.setVariable("RESPONSE_BODY", info.responseBody);
    
                    // The two template renders use separate contexts; the 401 reply gets no
                    // variables set.
                    response = ttDefaultResponse_200_OK.renderTemplate(vcContext);
                    
                    // True only on the 200 template path, so requestAuthenticated is false for the
                    // 401 reply and for fixed replies alike.
                    bAuthOk = true;
                }
            }

            if(bLogging)
            {
                System.out.println("Response");
                System.out.println("-----------");
                System.out.println(response);
            }

            // Encoded with the platform default charset, the same one used for CONTENT_LENGTH, so
            // the header matches the bytes written.
            os.write(response.getBytes());
            os.flush();
            // Closing the socket's streams closes the socket; the later close in run then has no
            // further effect.
            in.close();
            os.close();
            
            return bAuthOk;
        }
    }
}
