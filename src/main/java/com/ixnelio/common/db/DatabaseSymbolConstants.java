package com.ixnelio.common.db;

/**
 * Marker for the classes that describe the database symbols (entities and attributes).
 */
public interface DatabaseSymbolConstants {
}
