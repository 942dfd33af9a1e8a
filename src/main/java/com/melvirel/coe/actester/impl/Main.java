package com.melvirel.coe.actester.impl;

import com.melvirel.coe.ac.jmsconnector.JMSConnector;
import com.eibus.soap.Processor;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.XMLException;

import java.io.File;

/**
 * Standalone entry point that only builds a processor from a configuration file.
 */
public class Main
{
    static final Document dDoc = new Document();
    File fConfig = new File("test/setup/config1.xml");
    File fRequest = new File("test/data/request1.xml");

    /**
     * The application connector to use in the test.
     */
    JMSConnector appConn;

    /**
     * The SOAP processor to use in the test.
     */
    Processor soapProc;

    /**
     * Creates a SOAP processor from the configuration file.
     * 
     * @param args The organization DN and the path of the processor configuration XML.
     */
    public static void main(String[] args)
    {
        try
        {
            // Expects the organization DN in args[0] and the configuration path in args[1]. Only
            // XMLException is caught, and it is printed rather than rethrown.
            String sOrgDn = args[0];
            int xConfig = dDoc.load(args[1]);
            
            new Processor(sOrgDn, xConfig);
        }
        catch (XMLException e)
        {
            e.printStackTrace();
        }
    }
}
