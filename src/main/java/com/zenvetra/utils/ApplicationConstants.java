package com.zenvetra.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Values shared by the agent's parts.
 */
public class ApplicationConstants {

	/**
	 * The connectivity diagnostics text shown on the home screen.
	 */
	public static StringBuilder diagonistics = new StringBuilder();

	/**
	 * The threads doing a job now.
	 */
	public static final ThreadElements threadElements = new ThreadElements();

	public static class ThreadElements {

		private final Set<Thread> marked = Collections.synchronizedSet(new HashSet<Thread>());

		public void mark() {
			marked.add(Thread.currentThread());
		}

		/**
		 * A thread is unmarked once, however often this is called.
		 */
		public void unmark() {
			marked.remove(Thread.currentThread());
		}
	}
}
