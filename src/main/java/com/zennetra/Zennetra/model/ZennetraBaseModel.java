package com.zennetra.Zennetra.model;

/**
 * Declares no fields or methods, so subclasses inherit only the type from it.
 */
public class ZennetraBaseModel {

}
