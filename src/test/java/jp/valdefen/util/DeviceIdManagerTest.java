/*
 * Tests DeviceIdManager.getId with a known ANDROID_ID and mounted external storage, set before
 * each test. The id is 32 lowercase hex characters and stays the same across calls, an opt-out
 * value replaces it until cleared, an unusable id stored in Valdefen/generated.txt on external
 * storage is replaced by a new one, and unmounted storage gives null.
 */
package jp.valdefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdManagerTest {
	Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Mounted storage is needed: the last test shows getId returns null without it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void idIsKeptAndOptOutOverridesItUntilCleared() {
		String id = DeviceIdManager.getId(context);
		assertTrue(id.matches("^[a-f0-9]{32}$"));
		assertEquals(id, DeviceIdManager.getId(context));
		assertTrue(DeviceIdManager.setOptOut());
		assertEquals(DeviceIdManager.getOptOutValue(), DeviceIdManager.getId(context));
		DeviceIdManager.clearOptOut();
		assertEquals(id, DeviceIdManager.getId(context));
	}

	@Test
	public void unusableStoredIdIsReplaced() throws Exception {
		String id = DeviceIdManager.getId(context);
		// Overwrites the file getId keeps its id in with text that is not 32 hex characters.
		FileWriter writer = new FileWriter(new File(new File(Environment.getExternalStorageDirectory(), "Valdefen"), "generated.txt"));
		writer.write("not an id");
		writer.close();
		String replaced = DeviceIdManager.getId(context);
		assertTrue(replaced.matches("^[a-f0-9]{32}$"));
		// The replacement is a new id, not the earlier one.
		assertNotEquals(id, replaced);
	}

	@Test
	public void unmountedStorageGivesNull() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted external storage makes getId return null rather than an id.
		assertNull(DeviceIdManager.getId(context));
	}
}
