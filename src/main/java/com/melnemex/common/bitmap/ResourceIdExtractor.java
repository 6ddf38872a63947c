/*
 * Single-method lookup that turns a drawable's name into its integer resource id.
 */
package com.melnemex.common.bitmap;

/**
 * Finds a drawable's resource id from its name.
 */
public interface ResourceIdExtractor {

	int getDrawableId(String name);

}
