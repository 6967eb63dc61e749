package com.dalralin.util.misc;

/** SHELL (to be written): the product edition from the licence in force. */
public class UIInsulator {
    private static final UIInsulator instance = new UIInsulator();

    public static UIInsulator getInstance() {
        return instance;
    }

    public boolean isEnterpriseEdition() {
        return false;
    }

    public boolean isAdvancedEdition() {
        return false;
    }

    public boolean isStandardEdition() {
        return false;
    }
}
