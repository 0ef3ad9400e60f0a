/*
 * Adds no members; account receivers take everything from app.core.BaseModule.
 */
package app.base;

public abstract class BaseAccountReceiver extends app.core.BaseModule {
}
