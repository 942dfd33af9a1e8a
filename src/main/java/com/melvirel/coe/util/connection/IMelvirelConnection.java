package com.melvirel.coe.util.connection;

/**
 * Base interface of the connections to the Melvirel platform.
 */
public interface IMelvirelConnection
{
}
