package com.zallaren.enterpriseagent;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * What the enterprise agent does for the apps: locally through {@link Enterprise}, or in the
 * enterprise agent app when it is bound.
 */
public interface IEnterpriseAgentService {

	String getSupportedType() throws RemoteException;

	boolean wipeApplicationData(String packageName) throws RemoteException;

	boolean hasSpecialPermissions() throws RemoteException;

	boolean hasSignaturePermissions() throws RemoteException;

	boolean canHaveSpecialPermission() throws RemoteException;

	Bundle invokeMethod(String method, Bundle in, Bundle out) throws RemoteException;
}
