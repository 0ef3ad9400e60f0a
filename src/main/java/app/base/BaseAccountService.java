/*
 * Adds no members; account services take everything from app.core.BaseModule.
 */
package app.base;

public abstract class BaseAccountService extends app.core.BaseModule {
}
