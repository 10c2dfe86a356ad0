/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import java.io.File;
import java.io.FileNotFoundException;

public class GVRAndroidResource {

	public GVRAndroidResource(GVRContext gvrContext, int resourceId) {
	}

	public GVRAndroidResource(File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
	}
}
