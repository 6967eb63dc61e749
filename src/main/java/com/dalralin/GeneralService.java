/*
 * Declares storage of text values under long keys: read with a caller-supplied default, write,
 * merge and delete, where the writes may fail with ServerException.
 */
package com.dalralin;

import com.dalralin.backup.server.facade.ServerException;

/**
 * Keeps service data: text values under numeric keys.
 */
public interface GeneralService {
    String getServiceData(long key, String defaultValue);

    boolean updateServiceData(long key, String value) throws ServerException;

    void mergeServiceData(long key, String value) throws ServerException;

    void removeServiceData(long key) throws ServerException;
}
