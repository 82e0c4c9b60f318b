// Stands in for the ultra-ptr fork's default check (obfuscated d.a.a.a.a.b_2): can the content be pulled down.
package d.a.a.a.a;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class b_2 {
    // true when the content is scrolled to its top
    public static boolean c(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
