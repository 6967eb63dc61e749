/*
 * Stores each value as a ServiceData entity keyed by the long key, through EntityManagerFacade's
 * static find, merge and remove calls. A read falls back to the caller's default when no entity
 * exists. Writes wrap a PersistenceException in ServerException with the
 * COULD_NOT_STORE_SERVICE_DATA message and the key.
 */
package com.dalralin;

import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.ServiceData;

import mazz.i18n.annotation.I18NMessage;

/**
 * Keeps the service data in the database.
 */
public class GeneralServiceImpl implements GeneralService {
    @I18NMessage("Could not store service data {0}")
    public static final String COULD_NOT_STORE_SERVICE_DATA = "Errors.Main.could-not-store-service-data";

    public String getServiceData(long key, String defaultValue) {
        ServiceData data = EntityManagerFacade.findPOJO(ServiceData.class, key);
        return data == null ? defaultValue : data.getData();
    }

    /**
     * Always returns true; a failure comes out as ServerException from mergeServiceData instead.
     */
    public boolean updateServiceData(long key, String value) throws ServerException {
        mergeServiceData(key, value);
        return true;
    }

    public void mergeServiceData(long key, String value) throws ServerException {
        try {
            EntityManagerFacade.mergePOJO(new ServiceData(key, value));
        } catch (PersistenceException e) {
            throw new ServerException(e, COULD_NOT_STORE_SERVICE_DATA, key);
        }
    }

    public void removeServiceData(long key) throws ServerException {
        ServiceData data = EntityManagerFacade.findPOJO(ServiceData.class, key);
        // Removing a key that has no entity does nothing and raises no error.
        if (data == null) {
            return;
        }
        try {
            EntityManagerFacade.removePOJO(data);
        } catch (PersistenceException e) {
            throw new ServerException(e, COULD_NOT_STORE_SERVICE_DATA, key);
        }
    }
}
