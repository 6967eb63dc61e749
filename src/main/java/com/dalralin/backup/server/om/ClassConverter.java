/*
 * A JPA attribute converter that stores a Class as its fully qualified name and loads it with
 * Class.forName. Null maps to null both ways, and a name with no loadable class becomes
 * IllegalStateException.
 */
package com.dalralin.backup.server.om;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a class by its name.
 */
@Converter
@SuppressWarnings("rawtypes")
public class ClassConverter implements AttributeConverter<Class, String> {
    public String convertToDatabaseColumn(Class c) {
        return c == null ? null : c.getName();
    }

    public Class convertToEntityAttribute(String name) {
        try {
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
