package com.melvirel.coe.actester.jms;

import com.melvirel.coe.ac.jmsconnector.JMSConnector;
import com.melvirel.coe.actester.impl.AcConfig;

/**
 * The test configuration of the JMS connector.
 */
public class JmsConnectorConfig extends AcConfig<JMSConnector>
{
}
