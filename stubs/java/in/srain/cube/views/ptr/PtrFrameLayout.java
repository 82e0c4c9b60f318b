// Stands in for the load-more ultra-ptr fork's PtrFrameLayout: header, content (its one XML child) and footer in a column; releasing a pull down at the top refreshes, a pull up at the bottom loads more.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends LinearLayout {
    public enum e_2 { NONE, REFRESH, LOAD_MORE, BOTH }

    public static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;

    private View header, content;
    private d.a.a.a.a.a_2 handler;
    private e_2 mode = e_2.REFRESH;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private int state = IDLE;
    private float downY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = 0;
        params.weight = 1;
    }

    public void setHeaderView(View header) {
        this.header = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // registers a view to be told of state changes
    public void a(PtrUIHandler uiHandler) {
        uiHandlers.add(uiHandler);
    }

    public void setPtrHandler(d.a.a.a.a.a_2 handler) {
        this.handler = handler;
    }

    public void setMode(e_2 mode) {
        this.mode = mode;
    }

    // starts a refresh now
    public void a(boolean atOnce) {
        begin(REFRESHING);
    }

    // ends the refresh or load-more
    public void l() {
        setState(IDLE);
    }

    private void setState(int state) {
        this.state = state;
        for (PtrUIHandler uiHandler : uiHandlers) {
            uiHandler.onState(state);
        }
    }

    private void begin(int state) {
        setState(state);
        if (state == REFRESHING) {
            handler.b(this);
        } else {
            handler.a(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && state == IDLE) {
            float pull = event.getY() - downY, enough = d.a.a.a.a.j.b_2.a(60);
            if (pull > enough && (mode == e_2.REFRESH || mode == e_2.BOTH) && handler.b(this, content, header)) {
                begin(REFRESHING);
            } else if (-pull > enough && (mode == e_2.LOAD_MORE || mode == e_2.BOTH) && !content.canScrollVertically(1)) {
                begin(LOADING_MORE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // takes the touch when the content does not, so a pull on an empty screen still arrives
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
