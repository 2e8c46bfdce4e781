/*
 * Stand-in for the Flutter engine's accessibility bridge (outside code no registry serves): it
 * builds accessibility events for virtual nodes of its host view and, while accessibility is on,
 * sends them through the view's parent.
 */
package io.flutter.view;

import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public final class b {
    /** The host view the virtual nodes belong to. */
    public final View a;

    public b(View view) {
        this.a = view;
    }

    /** Sends an event of the given type for the node. */
    public void h(int nodeId, int eventType) {
        i(e(nodeId, eventType));
    }

    /** Makes an event of the given type whose source is the virtual node of the host view. */
    public AccessibilityEvent e(int virtualId, int eventType) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(a.getContext().getPackageName());
        event.setSource(a, virtualId);
        return event;
    }

    /**
     * Sends the event through the host view's parent while accessibility is on; with it off, or
     * with the view not attached to a parent, it sends none.
     */
    public void i(AccessibilityEvent event) {
        AccessibilityManager manager = a.getContext().getSystemService(AccessibilityManager.class);
        ViewParent parent = a.getParent();
        if (manager.isEnabled() && parent != null) {
            parent.requestSendAccessibilityEvent(a, event);
        }
    }
}
