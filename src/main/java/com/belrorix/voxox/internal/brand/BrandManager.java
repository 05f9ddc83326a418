/*
 * Reports which brand the app runs as by comparing the static Brand.brand value with each
 * BrandType constant. It also hands out the matching AppConfig, which is built on first use and
 * cached in the config field.
 */
package com.belrorix.voxox.internal.brand;

import com.belrorix.voxox.utils.config.Brand;

public enum BrandManager {

    INSTANCE;

    private AppConfig config;

    public boolean isVoxox() {
        return AppConfig.BrandType.VOXOX == Brand.brand;
    }

    public boolean isTelefficient() {
        return AppConfig.BrandType.TELEFICIENT == Brand.brand;
    }

    public boolean isTelereliance() {
        return AppConfig.BrandType.TELERELIANCE == Brand.brand;
    }

    public boolean isElca() {
        return AppConfig.BrandType.ELCA == Brand.brand;
    }

    public boolean isOoredoo() {
        return AppConfig.BrandType.OOREDOO == Brand.brand;
    }

    public boolean isIliria() {
        return AppConfig.BrandType.ILIRIA == Brand.brand;
    }

    public AppConfig.BrandType getBrand() {
        return Brand.brand;
    }

    /**
     * The first call picks the subclass and every later call returns that same object, even if
     * Brand.brand changes afterwards. A value matched by none of the five checks, including null,
     * falls to the last branch's default config.
     */
    public AppConfig getConfig() {
        if (config != null) {
            return config;
        } else {
            if (isTelefficient()) {
                config = new TeleficientConfig();
            } else if (isTelereliance()) {
                config = new TelerelianceConfig();
            } else if (isElca()) {
                config = new ElcaConfig();
            } else if (isOoredoo()) {
                config = new OoredooConfig();
            } else if (isIliria()) {
                config = new IliriaConfig();
            } else {
                config = new VoxoxConfig();
            }
            return config;
        }
    }
}
