/*
 * Pairs a count with an amount, with no behaviour of its own.
 */
package app.task;

public class TaskStep {
    public int count;
    public double amount;
}
