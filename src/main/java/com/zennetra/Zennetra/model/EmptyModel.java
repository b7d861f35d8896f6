package com.zennetra.Zennetra.model;

/**
 * Declares no fields or methods, so an instance carries no data.
 */
public class EmptyModel {

}
