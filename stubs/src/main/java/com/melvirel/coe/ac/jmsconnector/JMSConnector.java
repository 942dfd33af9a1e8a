package com.melvirel.coe.ac.jmsconnector;

import com.eibus.soap.ApplicationConnector;

/**
 * Stand-in for the JMS application connector, a product of its own that these tools test.
 */
public class JMSConnector extends ApplicationConnector
{
}
