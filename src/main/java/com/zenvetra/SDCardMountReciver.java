package com.zenvetra;

import android.os.Environment;

/**
 * The state of the external storage.
 */
public class SDCardMountReciver {

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
