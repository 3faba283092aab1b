/*
 * Three retry choices: incremental, exponential, or no retry.
 */
package us.bravidex.schoolbell;

public enum RetryPolicy {
    INCREMENTAL,
    EXPONENTIAL,
    NONE ,
}
