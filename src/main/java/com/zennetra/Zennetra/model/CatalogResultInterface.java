/*
 * Declares no members, so any class can implement it without adding code.
 */
package com.zennetra.Zennetra.model;

public interface CatalogResultInterface {
}
