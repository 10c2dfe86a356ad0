package com.zenvetra;

/**
 * Names and codes shared by the agent's parts.
 */
public class Enumerators {

	public enum TABLE {
		JOBS
	}

	public enum JOBSTABLE {
		JOBS_NEW
	}

	/**
	 * MILK keeps one queued message per name, replaced by the newest; WINE queues every message.
	 */
	public enum JOB_POLICY {
		MILK, WINE
	}

	public enum QJOB_STATUS {
		SCHEDULED, DISPATCHED;

		public String getText() {
			return name();
		}

		public static QJOB_STATUS fromString(String text) {
			return valueOf(text);
		}
	}

	public enum DeviceNameType {
		DEFAULT(0), SETMANUALLY(1), USEMAC(2), USEIMEI(3), USEPHONENUMBER(4), USESERIALNUMBER(5), USESYSTEMGENERATED(6);

		private final int value;

		DeviceNameType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
