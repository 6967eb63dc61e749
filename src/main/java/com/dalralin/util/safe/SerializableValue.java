package com.dalralin.util.safe;

import java.io.Serializable;

/** SHELL (to be written) */
public interface SerializableValue extends Serializable {
}
