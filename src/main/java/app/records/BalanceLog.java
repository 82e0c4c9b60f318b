/*
 * Holds one balance change and turns it into display text. Direction sets the sign, and currency
 * chooses both the unit and which amount field is shown; the colour depends only on currency.
 */
package app.records;

import android.content.Context;
import android.content.res.Resources;

import app.util.AndroidUtils;

import com.eltenex.bubbleforfun.R;

public class BalanceLog {
    public String title; //标题
    public long time;  //时间
    public int currency; //货币 0-元 1-金币
    public int direction; //流向 0-收入 1-支出
    public double yuan; //金额
    public int coins; //金额

    /**
     * Any nonzero direction counts as spending and any nonzero currency as coins; for example,
     * direction 0, currency 0 and yuan 3.5 give "+3.50元".
     */
    public String amountText() {
        if (direction == 0) {
            if (currency == 0) {
                return String.format("+%.02f元", yuan);
            } else {
                return String.format("+%d金币", coins);
            }
        } else {
            if (currency == 0) {
                return String.format("-%.02f元", yuan);
            } else {
                return String.format("-%d金币", coins);
            }
        }
    }

    public String timeText() {
        return AndroidUtils.formatDateTime(time);
    }

    /**
     * Direction does not affect the colour, so income and spending in the same currency share one
     * colour.
     */
    public int amountColor(Context context) {
        Resources resource = context.getResources();
        int color;
        if (currency == 0) {
            color = resource.getColor(R.color.cashChangeColor);
        } else {
            color = resource.getColor(R.color.goldChangeColor);
        }

        return color;
    }
}
