/*
 * The three states an experiment can have: valid, invalid or deleted.
 */
package app.abtest;

/**
 * 实验状态
 */
public enum ExperimentStatus {
  STATUS_VALID, STATUS_INVALID, STATUS_DELETED
}
