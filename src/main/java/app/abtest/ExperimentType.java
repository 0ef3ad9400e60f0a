/*
 * Five kinds of experiment grouping, one of them TYPE_UNKNOWN.
 */
package app.abtest;

/**
 * 实验组类型
 */
public enum ExperimentType {
  TYPE_UNKNOWN, TYPE_DOMAIN, TYPE_LAYER, TYPE_EXP_CONTAINER, TYPE_EXPERIMENT
}
