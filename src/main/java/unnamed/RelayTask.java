/*
 * One direction of the DNS relay: 0 copies tunnel packets up to the local end, 1 copies packets
 * from the local end down into the tunnel.
 */
package unnamed;

public final class RelayTask implements Runnable {
    private final AdBlockRelay relay;
    private final int direction;

    public RelayTask(AdBlockRelay relay, int direction) {
        this.relay = relay;
        this.direction = direction;
    }

    @Override
    public void run() {
        if (direction == 0) {
            relay.runUp();
        } else {
            relay.runDown();
        }
    }
}
