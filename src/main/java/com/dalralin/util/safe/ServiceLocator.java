package com.dalralin.util.safe;

import com.dalralin.GeneralService;

/** Hands the general service to the licence code. */
public class ServiceLocator {
    private static GeneralService service;

    public static void register(GeneralService generalService) {
        service = generalService;
    }

    public static GeneralService getService() {
        return service;
    }
}
