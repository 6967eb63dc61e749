package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;

/**
 * A persistent object of the task history.
 *
 * @param <K> the type of its primary key
 * @param <O> the type of the object that owns it
 * @param <S> its own type
 */
public interface IPOJO<K extends Serializable, O, S extends IPOJO<K, O, S>> extends Serializable {
    K getId();
}
