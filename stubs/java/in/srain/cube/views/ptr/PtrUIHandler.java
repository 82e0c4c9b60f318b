// Stands in for ultra-ptr's UI-handler role: a view told when PtrFrameLayout starts refreshing, loading more, or ends.
package in.srain.cube.views.ptr;

public interface PtrUIHandler {
    // state: PtrFrameLayout.IDLE, REFRESHING or LOADING_MORE
    void onState(int state);
}
