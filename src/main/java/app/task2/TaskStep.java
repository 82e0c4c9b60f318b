/*
 * Holds one task step's amount and unit and formats them as display text with two decimals.
 */
package app.task2;

public class TaskStep {
    public int number;
    public String name;
    public double amount;
    public String unit;
    public boolean claimed;
    public String getDescription(){
        // Claimed steps get a fixed prefix; otherwise an amount of 5 with unit "g" shows "5.00g".
        if (claimed){
            return String.format("以获取 %.02f%s", amount, unit);
        }
        return  String.format("%.02f%s", amount, unit);
    }
}
