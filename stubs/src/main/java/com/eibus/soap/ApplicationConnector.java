package com.eibus.soap;

/**
 * Stand-in for the platform's SOAP processor host: the base class of the application connectors
 * that a processor hosts. It does nothing by itself.
 */
public class ApplicationConnector
{
}
