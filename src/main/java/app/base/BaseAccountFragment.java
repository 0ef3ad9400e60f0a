/*
 * Adds no members; account fragments take everything from app.core.BaseComponent.
 */
package app.base;

public abstract class BaseAccountFragment extends app.core.BaseComponent {
}
