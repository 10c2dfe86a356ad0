package com.zallaren.enterpriseagent;

import android.os.RemoteException;

/**
 * What the enterprise agent does for the apps: locally through {@link Enterprise}, or in the
 * enterprise agent app when it is bound.
 */
public interface IEnterpriseAgentService {

	String getSupportedType() throws RemoteException;

	boolean wipeApplicationData(String packageName) throws RemoteException;
}
