/*
 * Holds one video capture's data string, sequence number and screen-changed flag.
 */
package com.zenvetra;

/**
 * Capturing video information
 *
 */

class VideoInfo {
	public String data = null;
	public int seqNum = 0;
	public boolean screenChanged = false;
}
