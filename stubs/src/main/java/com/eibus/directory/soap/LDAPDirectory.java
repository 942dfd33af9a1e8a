package com.eibus.directory.soap;

/**
 * Stand-in for the platform's LDAP directory client. Only named in a signature, so it is empty.
 */
public class LDAPDirectory
{
}
