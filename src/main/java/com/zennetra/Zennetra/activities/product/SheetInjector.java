/*
 * Injection entry point the component implements so that a ProductAttributeFragment can receive
 * its fields.
 */
package com.zennetra.Zennetra.activities.product;

public interface SheetInjector {

    void injectSheet(ProductAttributeFragment host);
}
