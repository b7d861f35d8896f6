package com.zennetra.Zennetra;

/**
 * The name the older Dagger graph and the catalog screens give ZennetraService; it does all the
 * work.
 */
public class CatalogApi extends ZennetraService {
}
