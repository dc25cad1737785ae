/*
 * Converts a property's object value to a list of values and back again.
 */
package app.serialization;

import app.schema.PropertyInfo;

import java.util.List;

public interface ValueConverter {

    Object fromValues(List values, PropertyInfo property) throws ConversionException;

    List toValues(Object value) throws ConversionException;
}
