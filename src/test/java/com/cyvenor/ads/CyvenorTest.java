/*
 * Checks that Cyvenor.initialize loads the remote config, so that the value set on the local
 * server is the one the config reports.
 */
package com.cyvenor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenor.common.Cyvenor;
import com.cyvenor.common.RemoteConfig;

import localserver.AdServer;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CyvenorTest {

	@Test
	public void initializeLoadsTheConfigAndTheServersValuesWin() throws Exception {
		String base = LocalServer.start();
		AdServer.reset();
		AdServer.setConfig("ads.api.retry", "7");
		Cyvenor.initialize(RuntimeEnvironment.getApplication(), "app-1");

		RemoteConfig config = AdSpot.getInstance().getConfig();
		assertEquals(7, config.getNumber("ads.api.retry"));
		assertEquals(86400L, config.getLong("time.retry"));
		// The list URL is built on the base address that LocalServer.start returned.
		assertTrue(config.getString("list").startsWith(base + "/ads/list"));
	}
}
