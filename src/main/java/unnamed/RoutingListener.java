/*
 * Routing listener of an audio track (VobsubDecoder kind 1): each routing change hands the device
 * the track is now routed to (null when none) to the decoder's EventRelay in second.
 */
package unnamed;

import android.media.AudioRouting;

public final class RoutingListener implements AudioRouting.OnRoutingChangedListener {
    private final VobsubDecoder decoder;

    public RoutingListener(VobsubDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        EventRelay relay = (EventRelay) decoder.second;
        if (relay != null) {
            relay.send(router.getRoutedDevice());
        }
    }
}
