package com.ixnelio.common.db.entityfactory;

/**
 * Marker for the enumeration of entity types.
 */
public interface GenieEntityValues {
}
