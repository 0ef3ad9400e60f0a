/*
 * Two logical connectives, AND and OR, as enum constants.
 */
package app.abtest;

public enum Operator {
  AND, OR
}
