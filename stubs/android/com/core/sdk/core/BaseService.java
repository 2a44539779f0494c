// Stands in for the maker's core SDK class com.core.sdk.core.BaseService.
package com.core.sdk.core;

/** A component started and stopped like {@link BaseComponent}. */
public abstract class BaseService extends BaseComponent {
}
