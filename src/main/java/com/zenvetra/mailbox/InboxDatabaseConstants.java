package com.zenvetra.mailbox;

/**
 * Names of the inbox table, its read-status column and its values.
 */
public class InboxDatabaseConstants {

	public static final String INBOX_TABLENAME = "inbox";
	public static final String READSTATUS = "readStatus";
	public static final String UNREAD = "UNREAD";
}
