package com.zenvetra.importexport;

import android.app.Activity;

/**
 * Asks whether to import settings that the server could not confirm.
 */
public class ConfirmImportSettings extends Activity {
}
