/*
 * Installs and removes certificates through a separate plugin reached by broadcast, and falls back
 * to the on-device InstallCertificate screen when the plugin reports an install failure. Each
 * silent method builds a COMMUNICATOR intent that carries a command name, a reply-to class and the
 * payload. It then registers a one-shot AppMessageReceiver callback and only after that sends the
 * broadcast. A plugin result code of 1 means success and posts messages 9 and 3 to the main thread
 * handler; any other code on an install opens the manual screen with the original bytes.
 * convertToPem turns the certificate of a PKCS#12 key entry into PEM for the user-certificate
 * path.
 */
package com.zenvetra.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zallaren.common.tool.Util;
import com.zenvetra.AppMessageReceiver;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.XmlCreator;
import com.zenvetra.ui.InstallCertificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class InstallCertificateUtility
{

	/**
	 * Returns true once a request has been broadcast, not once the certificate is installed; the
	 * outcome arrives later in the callback. Returns false when the PKCS#12 store has no aliases,
	 * has no private-key entry, or fails to open, for example with a wrong or null password,
	 * because every throwable is caught and logged.
	 */
	public static boolean installUserCertificateSilently(final byte[] decodedCert, final String certName,String password,int CredentialType)
	{
		InputStream in=null;
		boolean ret=false;
		try {
			KeyStore ks;
			ks = KeyStore.getInstance("pkcs12");
			// The same password opens the store and each entry, since keyPassword is reused for
			// getEntry below.
			KeyStore.PasswordProtection keyPassword=new KeyStore.PasswordProtection(password.toCharArray());
			in = new ByteArrayInputStream(decodedCert);
			ks.load(in, keyPassword.getPassword());
			Enumeration<String> elems=ks.aliases();
			if (!elems.hasMoreElements()) 
			{
				return false;
			}
			else 
			{
				// Only the first private-key entry is sent, because the return inside the loop
				// stops there. A store with two key entries installs just one, and entries holding
				// only a certificate are skipped.
				while (elems.hasMoreElements()) 
				{
					String nextElement=elems.nextElement();
					KeyStore.Entry entry=ks.getEntry(nextElement,keyPassword);
					 if (entry instanceof KeyStore.PrivateKeyEntry) 
	                 {
						 final PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
						// The entry's certificate is cast to X.509; another certificate type
						// throws ClassCastException here, and the method then returns false.
						final byte[] pemCert=convertToPem((X509Certificate) ((KeyStore.PrivateKeyEntry)entry).getCertificate());
						final AppMessageReceiver.AppReceiverCallback appReceiverCallback = new AppMessageReceiver.AppReceiverCallback() 
				       	{ 								
							@Override
							public void onReceive(String command, int resultcode, String data, String extras) 
							{
								// The callback removes itself before acting, so a later reply does
								// not reach it again.
								AppMessageReceiver.unregisterCallback(this);

								if (resultcode != 1)
								{
									// On failure the whole PKCS#12 blob, not the extracted key, is
									// passed to the manual screen.
									installUserCertificateManually(decodedCert, certName);
								}
								else
								{
					            	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler,9, "Successfully installed Certificate - "+certName));
					            	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 3, XmlCreator.GetLogXml("Successfully installed Certificate - "+certName)));
								}
							}
						};
				
						final Intent intent = new Intent("com.zallaren.system.eaplugin.COMMUNICATOR");
						// The private key goes to the certificate plugin alone.
						intent.setPackage("com.zallaren.system.eaplugin");
				        intent.putExtra("command", "install_user_certificate");
				        intent.putExtra("reply-to", AppMessageReceiver.class.getName());
				        
				        intent.putExtra("pemCert", pemCert);
				        intent.putExtra("privateKey", privateKey.getEncoded());

				        intent.putExtra("certName", certName);
				        intent.putExtra("CredentialType", CredentialType);
				        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				        
				        // Registering before sendBroadcast matters: the plugin may answer before
				        // the next line runs, and a reply with no registered callback would find
				        // no listener.
				        AppMessageReceiver.registerCallback(appReceiverCallback);
				        Settings.cntxt.sendBroadcast(intent);
				        return true;
	                }
			
				}
			}
			// Reached only when no alias held a private-key entry, so ret is still false.
			return ret;
		}catch(Throwable e)
		{
			Logger.logError(e);
		}finally 
		{
			if(in!=null)
			{
				try {
					in.close();
				} catch (Throwable e) 
				{
					Logger.logError(e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the user path, the raw certificate bytes go to the plugin unchanged as decodedCert.
	 * The method returns true without checking those bytes, so the real result comes only through
	 * the callback.
	 */
	public static boolean installCACertificateSilently(final byte[] decodedCert, final String certName,int CredentialType)
	{
		final AppMessageReceiver.AppReceiverCallback appReceiverCallback = new AppMessageReceiver.AppReceiverCallback() 
       	{ 								
			@Override
			public void onReceive(String command, int resultcode, String data, String extras) 
			{
				AppMessageReceiver.unregisterCallback(this);

				if (resultcode != 1)
				{
					installCACertificateManually(decodedCert, certName);
				}
				else
				{
	            	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler,9, "Successfully installed Certificate - "+certName));
	            	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 3, XmlCreator.GetLogXml("Successfully installed Certificate - "+certName)));
				}
			}
		};

		final Intent intent = new Intent("com.zallaren.system.eaplugin.COMMUNICATOR");
        intent.putExtra("command", "install_CA_certificate");
        intent.putExtra("reply-to", AppMessageReceiver.class.getName()); 
        
        intent.putExtra("decodedCert", decodedCert);
        intent.putExtra("certName", certName);
        intent.putExtra("CredentialType", CredentialType);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        
        AppMessageReceiver.registerCallback(appReceiverCallback);
        Settings.cntxt.sendBroadcast(intent);
        return true;
	}
	
    /**
     * Wraps the DER encoding from cert.getEncoded() in a CERTIFICATE PEM block and writes it as
     * ASCII into an in-memory buffer. Closing the PEM writer flushes the OutputStreamWriter, so
     * the buffer is complete only after the close call. Any failure, such as the classes being
     * absent, is logged, and whatever bytes reached the buffer are returned; that may be an empty
     * array.
     */
    public static byte[] convertToPem(Certificate cert)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            OutputStreamWriter osw = new OutputStreamWriter(stream,
            		StandardCharsets.US_ASCII);
            // Platform's bundled bouncycastle PEM writer, reached through reflection
            Class pemWriterClass=Class.forName("com.android.org.bouncycastle.util.io.pem.PemWriter");
            Constructor pemWriterConstructor=pemWriterClass.getConstructor(new Class[]{Writer.class});                
            Object pemWriter = pemWriterConstructor.newInstance(osw);
            
            Class pemObjectGeneratorClass=Class.forName("com.android.org.bouncycastle.util.io.pem.PemObjectGenerator");
            Class pemObjectClass=Class.forName("com.android.org.bouncycastle.util.io.pem.PemObject");
            Constructor pemObjectConstructor=pemObjectClass.getConstructor(new Class[]{String.class,byte[].class});
            
            Object pemObject=pemObjectConstructor.newInstance(new Object[]{"CERTIFICATE",cert.getEncoded()});
            
            // writeObject is looked up with the PemObjectGenerator interface as the parameter
            // type, because getMethod matches declared parameter types, not the runtime class
            // PemObject.
            Method mWriteObjMethod = pemWriterClass.getMethod("writeObject",new Class[]{pemObjectGeneratorClass});
            mWriteObjMethod.invoke(pemWriter, new Object[]{pemObject});
            
            Method mCloseMethod = pemWriterClass.getMethod("close");            
            mCloseMethod.setAccessible(true);
            mCloseMethod.invoke(pemWriter, (Object[]) null);
        } catch (Throwable t) {
            Logger.logError(t);
        } 
        return stream.toByteArray();
    }
	/**
	 * Opens the InstallCertificate activity with the bytes under CERT; the name extra is left out
	 * when certName is null or empty. NEW_TASK is needed because the application context is not an
	 * activity.
	 */
	public static void installCACertificateManually(final byte[] decodedCert, String certName)
	{
		final Context context = NixApplication.getAppContext();
		final Intent intent = new Intent(context, InstallCertificate.class);
		intent.putExtra("CERT", decodedCert);				
		if(!Util.isNullOrEmpty(certName))
			intent.putExtra("name", certName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NixApplication.getAppContext().startActivity(intent);
	}
	/**
	 * Same as the CA variant except that the bytes are stored under the PKCS12 extra.
	 */
	public static void installUserCertificateManually(final byte[] decodedCert, String certName)
	{
		final Context context = NixApplication.getAppContext();
		final Intent intent = new Intent(context, InstallCertificate.class);
		intent.putExtra("PKCS12", decodedCert);				
		if(!Util.isNullOrEmpty(certName))
			intent.putExtra("name", certName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NixApplication.getAppContext().startActivity(intent);
	}
	/**
	 * Broadcasts delete_user_certificate or delete_ca_certificate for certName. Success is
	 * reported through main-thread messages only when the plugin replies with 1; a failure reply
	 * is ignored and has no manual fallback.
	 */
	public static boolean deleteCertificateSilently(final String certName ,boolean isUserCertificate)
	{
		try
		{
			final AppMessageReceiver.AppReceiverCallback appReceiverCallback = new AppMessageReceiver.AppReceiverCallback() 
	       	{ 
				@Override
				public void onReceive(String command, int resultcode, String data, String extras) 
				{
					AppMessageReceiver.unregisterCallback(this);
					if (resultcode == 1)
					{
		                	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler,9, "Successfully deleted Certificate - "+certName));
		                	NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 3, XmlCreator.GetLogXml("Successfully deleted Certificate - "+certName)));		
					}
				}
			};

			final Intent intent = new Intent("com.zallaren.system.eaplugin.COMMUNICATOR");
			intent.putExtra("command",isUserCertificate?"delete_user_certificate":"delete_ca_certificate");
			intent.putExtra("reply-to", AppMessageReceiver.class.getName()); 
			  
		    intent.putExtra("certName", certName);
		    
		    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			  
			AppMessageReceiver.registerCallback(appReceiverCallback);		       	
		    Settings.cntxt.sendBroadcast(intent);
		}catch(Throwable e)
		{
			Logger.logError(e);
		}
		return false;
	}
}
