package com.melvirel.coe.actester.impl;

import com.eibus.soap.ApplicationConnector;
import com.eibus.soap.Processor;
import com.eibus.xml.nom.Find;

/**
 * This base class encapsulated the test configuration for the JMS connector test utility.
 * 
 */
public class AcConfig<APPCONN_CLASS extends ApplicationConnector>
{
    /**
     * The application connector to use in the test.
     */
    public APPCONN_CLASS appConn;

    /**
     * The SOAP processor to use in the test.
     */
    public Processor soapProc;

    /**
     * Reads the JMS connector configuration from the XML node. This method reads the contents of
     * the soapprocessor element and sets up a SOAP processor. Connectors are configured separately
     * in each test because they are configured specially.
     * 
     * @param xConfigRoot The root of the JMS connector configuration XML.
     * @param cClass The application connector class to instantiate.
     * @throws IllegalAccessException If the connection class cannot be instantiated.
     * @throws InstantiationException If the connection class cannot be instantiated.
     */
    public void readConfig(int xConfigRoot, Class<APPCONN_CLASS> cClass)
            throws InstantiationException, IllegalAccessException
    {
        int xSoapProcConfig;
        
        // Only the first soapprocessor element under the root is used. The processor gets a fixed
        // organization DN rather than one from the configuration.
        xSoapProcConfig = Find.firstMatch(xConfigRoot, "<><soapprocessor>");
        
        soapProc = new Processor("dummy-dn", xSoapProcConfig);
        // The class needs an accessible no-argument constructor. The connector is only registered
        // here; each test configures it itself.
        appConn = cClass.newInstance();
        soapProc.addApplicationConnector(appConn);
    }
}
