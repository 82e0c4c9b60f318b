// Stands in for the load-more ultra-ptr fork's PtrClassicDefaultFooter: a line of text shown below the content while loading more.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicDefaultFooter extends TextView implements PtrUIHandler {
    public PtrClassicDefaultFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在加载...");
        setVisibility(GONE);
    }

    @Override
    public void onState(int state) {
        setVisibility(state == PtrFrameLayout.LOADING_MORE ? VISIBLE : GONE);
    }
}
