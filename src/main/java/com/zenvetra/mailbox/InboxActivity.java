package com.zenvetra.mailbox;

import android.app.Activity;

/**
 * The inbox of messages from the server.
 */
public class InboxActivity extends Activity {
}
