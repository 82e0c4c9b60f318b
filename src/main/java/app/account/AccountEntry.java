/*
 * Plain mutable holder for one account-list row, whose public fields ProfileAdapter reads directly
 * when it builds each row view.
 */
package app.account;

public class AccountEntry {
    public String title;
    public int icon = 0;
    public String subtitle;
    /**
     * Defaults to 3, which ProfileAdapter renders as a blank spacer row instead of a titled item.
     */
    public int type = 3;
    public String imageUrl;
    public boolean badgeVisible = false;

    public AccountEntry(String title, int icon, String subtitle, int type,
                        boolean badgeVisible, String imageUrl) {
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
        this.type = type;
        this.badgeVisible = badgeVisible;
        this.imageUrl = imageUrl;
    }

    public AccountEntry() {
    }
}
