package com.belrorix.voxox.utils.config;

import com.belrorix.voxox.internal.brand.AppConfig;

/**
 * Fixed brand for this build; being static final, it cannot change at runtime.
 */
public final class Brand {
	
	// global brand settings
	public static final AppConfig.BrandType brand = AppConfig.BrandType.VOXOX;
	
}
