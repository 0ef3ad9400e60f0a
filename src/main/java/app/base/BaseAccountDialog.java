/*
 * Adds no members; account dialogs take everything from app.core.BaseModule.
 */
package app.base;

public abstract class BaseAccountDialog extends app.core.BaseModule {

}
