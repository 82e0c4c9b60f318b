/*
 * One goods entry; totalPrice multiplies unitPrice by quantity and rounds to whole coins.
 */
package app.records;

public class Goods {
    public double unitPrice; //单价
    public int quantity; //数量
    public int selected; //选中为 1
    public String tag;

    public int totalPrice() {
        double price = unitPrice * quantity;
        return (int)Math.round(price);
    }
}
