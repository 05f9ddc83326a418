package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrorix.voxox.utils.config.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class VoxoxAppTest {

	@Test
	public void startSetsUpKeysFromResources() {
		assertSame(RuntimeEnvironment.getApplication(), VoxoxApp.getInstance());
		assertEquals("00000000-0000-0000-0000-000000000000", ApiConfig.getApiKey());
	}
}
