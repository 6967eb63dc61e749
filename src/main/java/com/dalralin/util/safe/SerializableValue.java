package com.dalralin.util.safe;

import java.io.Serializable;

/** A value sent over XML-RPC as a serialized Java object (needs the client's extensions). */
public interface SerializableValue extends Serializable {
}
