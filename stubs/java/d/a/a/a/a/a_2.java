// Stands in for the load-more ultra-ptr fork's handler (obfuscated d.a.a.a.a.a_2): what PtrFrameLayout calls.
package d.a.a.a.a;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class a_2 {
    // load more
    public abstract void a(PtrFrameLayout frame);

    // refresh
    public abstract void b(PtrFrameLayout frame);

    // may a pull down refresh now
    public abstract boolean b(PtrFrameLayout frame, View content, View header);
}
