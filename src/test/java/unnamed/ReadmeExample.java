/*
 * The README's example: the ad blocker from a context, a small list, three hosts, the status.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the usage example end to end. It gets the ad blocker for a context and parses a three-line
 * filter file into block and allow collectors. It installs those as the manager's rules, then
 * prints a match result for each host and the status JSON. Nothing is asserted; the output is only
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resets the static field, so the lookup below does not depend on what an earlier test
        // left there.
        BelnetUtils.adBlockManager = null;
        AdBlockManager manager = BelnetUtils.getAdBlocker(context);

        File list = new File(context.getFilesDir(), "my-list.txt");
        // One blocking rule, one allow rule for a subdomain of it, and one hosts-file style line.
        Files.writeString(list.toPath(), "||ads.example.com^\n@@||ok.ads.example.com^\n0.0.0.0 tracker.example.net\n");
        LongCollector block = new LongCollector();
        LongCollector allow = new LongCollector();
        try (BufferedReader reader = Files.newBufferedReader(list.toPath())) {
            BelnetUtils.parseFilterList(reader, block, allow);
        }
        // The rules take both collected arrays and the current time in milliseconds.
        manager.rules = new FilterRules(block.toArray(), allow.toArray(), System.currentTimeMillis());
        manager.usingBuiltinList = false;

        PlatformBridge matcher = new PlatformBridge(manager);
        for (String host : new String[] {"x.ads.example.com", "ok.ads.example.com", "example.org"}) {
            System.out.println(host + " blocked: " + matcher.matchesHost(host));
        }
        System.out.println(BelnetUtils.buildStatusJson(context));
    }
}
