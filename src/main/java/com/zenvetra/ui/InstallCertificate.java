package com.zenvetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

/**
 * Hands a certificate ("CERT") or a PKCS#12 store ("PKCS12") with its "name" to the system's
 * certificate installer.
 */
public class InstallCertificate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent install = KeyChain.createInstallIntent();
		Intent request = getIntent();
		if (request.hasExtra("CERT")) {
			install.putExtra(KeyChain.EXTRA_CERTIFICATE, request.getByteArrayExtra("CERT"));
		} else {
			install.putExtra(KeyChain.EXTRA_PKCS12, request.getByteArrayExtra("PKCS12"));
		}
		if (request.hasExtra("name")) {
			install.putExtra(KeyChain.EXTRA_NAME, request.getStringExtra("name"));
		}
		startActivity(install);
		finish();
	}
}
