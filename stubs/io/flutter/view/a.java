/*
 * Stand-in for the Flutter engine's accessibility channel message handler (outside code no
 * registry serves): it holds the accessibility bridge the channel messages are handed to.
 */
package io.flutter.view;

public final class a {
    public final b a;

    public a(b bridge) {
        this.a = bridge;
    }
}
