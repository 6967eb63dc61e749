/*
 * Answers edition questions from one shared instance. An edition holds only while the global
 * licence-valid flag is set and the current licence's product id equals that edition's id.
 */
package com.dalralin.util.misc;

import com.dalralin.util.safe.Activatable;
import com.dalralin.util.safe.ConfigFileLock;
import com.dalralin.util.safe.LicenseInfo;

/** The product edition: the product of the valid licence in force (none without one). */
public class UIInsulator {
    private static final UIInsulator instance = new UIInsulator();

    public static UIInsulator getInstance() {
        return instance;
    }

    private boolean isEdition(long product) {
        LicenseInfo license = LicenseInfo.getCurrent();
        // With no valid licence every edition check is false, so none of the three editions is
        // reported.
        return ConfigFileLock.licenseValid && license != null && license.getProductId() == product;
    }

    public boolean isEnterpriseEdition() {
        return isEdition(Activatable.ENTERPRISE_EDITION);
    }

    public boolean isAdvancedEdition() {
        return isEdition(Activatable.ADVANCED_EDITION);
    }

    public boolean isStandardEdition() {
        return isEdition(Activatable.STANDARD_EDITION);
    }
}
