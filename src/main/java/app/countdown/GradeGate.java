/*
 * Checks whether the shared account's current grade is at least the grade this gate requires.
 */
package app.countdown;

import android.content.Context;

import app.account.UserAccount;

public class GradeGate {
    public int requiredGrade;
    public int capacity;

    public boolean meetsGrade(Context context) {
        return UserAccount.getInstance(context).grade >= this.requiredGrade;
    }
}
