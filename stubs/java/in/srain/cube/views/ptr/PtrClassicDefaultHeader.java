// Stands in for ultra-ptr's PtrClassicDefaultHeader: a line of text shown above the content while refreshing.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicDefaultHeader extends TextView implements PtrUIHandler {
    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在刷新...");
        setVisibility(GONE);
    }

    @Override
    public void onState(int state) {
        setVisibility(state == PtrFrameLayout.REFRESHING ? VISIBLE : GONE);
    }
}
