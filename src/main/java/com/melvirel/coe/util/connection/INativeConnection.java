package com.melvirel.coe.util.connection;

import com.eibus.directory.soap.LDAPDirectory;

/**
 * Interface for connecting with native Melvirel methods instead of the soap interface.
 *
 */
public interface INativeConnection extends IMelvirelConnection
{
    /**
     * Returns an initialized LDAPObject that can be used to send directory requests.
     * 
     * @return The LDAP directory object.
     */
    public LDAPDirectory getLDAPDirectory();
}
