/*
 * Plain data holder for a reward's title, amount and image URL.
 */
package app.rewardlist;

public class Reward {
    public String title;
    public double amount;
    public String imageUrl;

    public Reward() {
    }
}
