package com.eibus.soap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's SOAP processor host: keeps its organization, its configuration and
 * its connectors, and processes nothing.
 */
public class Processor
{
    /**
     * The organization DN.
     */
    private final String sOrgDn;

    /**
     * The processor configuration XML.
     */
    private final int xConfig;

    /**
     * The registered application connectors.
     */
    private final List<ApplicationConnector> lConnectors = new ArrayList<ApplicationConnector>();

    /**
     * Creates a new processor.
     * 
     * @param sOrgDn The organization DN.
     * @param xConfig The processor configuration XML.
     */
    public Processor(String sOrgDn, int xConfig)
    {
        this.sOrgDn = sOrgDn;
        this.xConfig = xConfig;
    }

    /**
     * Registers an application connector.
     * 
     * @param acConnector The connector.
     */
    public void addApplicationConnector(ApplicationConnector acConnector)
    {
        lConnectors.add(acConnector);
    }
}
