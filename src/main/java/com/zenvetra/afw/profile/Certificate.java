/*
 * Holds one certificate entry: name, data, password, an integer credential type and a GUID.
 */
package com.zenvetra.afw.profile;

public class Certificate {

    public String Name;
    public boolean	SCEP;
    public String	Data;
    public String	Password;
    public int CredentialType;
    public String GUID;

}
