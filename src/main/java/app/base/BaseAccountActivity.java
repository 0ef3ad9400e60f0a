/*
 * Adds no members; account activities take everything from app.core.BaseComponent.
 */
package app.base;

public abstract class BaseAccountActivity extends app.core.BaseComponent {
}
