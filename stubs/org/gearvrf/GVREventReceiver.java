/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import java.util.ArrayList;
import java.util.List;

public class GVREventReceiver {

	private final List<IEvents> listeners = new ArrayList<IEvents>();

	public void addListener(IEvents listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IEvents listener) {
		listeners.remove(listener);
	}

	public List<IEvents> getListeners() {
		return new ArrayList<IEvents>(listeners);
	}
}
