// Stands in for the ultra-ptr fork's display helper (obfuscated d.a.a.a.a.j.b_2): dp to px.
package d.a.a.a.a.j;

import android.content.res.Resources;

public class b_2 {
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
