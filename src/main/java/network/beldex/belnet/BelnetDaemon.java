/*
 * This program's VPN service. It owns the tunnel that BelnetUtils.startAdBlockSession puts the
 * DNS relay on, and serves that call as its Context.
 */
package network.beldex.belnet;

import android.net.VpnService;

public class BelnetDaemon extends VpnService {
}
