package com.zallaren.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void appUsageIsRecordedExportedAndCleared() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		SureAnalytics.initAnalyticsDB(db);
		SureAnalytics.updatedAnalyticsDB(db);
		SureAnalytics.addData(db, "Browser", "Web", "com.example.browser");
		SureAnalytics.addData(db, "Player", "Video", new Date(0));
		SureAnalytics.updateData(db);

		List<AnalyticsData> rows = SureAnalytics.getRowDataPresent(db);
		assertEquals(2, rows.size());
		assertEquals("com.example.browser", rows.get(0).getInfo());
		assertEquals(new Date(0).getTime() / 1000, rows.get(1).getStart().getTime() / 1000);

		SureAnalytics.exportAndClearData(db, true);
		File[] exports = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.contains("_Analytics_"));
		assertNotNull(exports);
		assertTrue(new String(Files.readAllBytes(exports[0].toPath())).contains("Browser,Web,com.example.browser"));
		assertEquals(0, SureAnalytics.getCountAnalyticsRows(db));

		// An export that can't be written clears nothing.
		SureAnalytics.addData(db, "Browser", "Web", "com.example.browser");
		SureAnalytics.updateData(db);
		for (File export : exports) {
			export.delete();
		}
		Environment.getExternalStorageDirectory().delete();
		SureAnalytics.exportAndClearData(db, true);
		Environment.getExternalStorageDirectory().mkdirs();
		assertEquals(1, SureAnalytics.getCountAnalyticsRows(db));
	}

	@Test
	public void userSessionsAreRecordedWithTheirLogout() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		MultiUserAnalytics.initMultiUserAnalyticsDB(db);
		MultiUserAnalytics.addData(db, "ana");
		MultiUserAnalytics.updateData(db, "Manual");

		List<MultiUserAnalyticsData> sessions = MultiUserAnalytics.getRowDataPresent(db);
		assertEquals(1, sessions.size());
		assertEquals("Manual", sessions.get(0).getLogoutType());
	}
}
