/*
 * Empty marker type that listener events pass back as the source ad.
 */
package com.ew.sdk.adboost.core;

public interface AdInstance {
}
