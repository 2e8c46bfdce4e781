/*
 * Built-in filter data, channel creation and saved-state attachment.
 */
package unnamed;

import android.os.Bundle;
import java.util.Collection;
import java.util.Map;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

public final class CoreUtils {
    /**
     * Built-in block list, NetUtils.hashHost of: doubleclick.net, googlesyndication.com,
     * googleadservices.com, adservice.google.com, scorecardresearch.com, app-measurement.com.
     */
    public static final String DEFAULT_PRIMARY = "bba63d490722aa6e,210c95a7f5803da5,53e1bdbfc4655a81,"
            + "301eb13aae90fe13,dcd5df556c7530d8,ccf4c056861e16bd";
    /**
     * Built-in allow list (the network connectivity checks), NetUtils.hashHost of:
     * connectivitycheck.gstatic.com, clients3.google.com.
     */
    public static final String DEFAULT_SECONDARY = "63342c0d4384e8f1,e924e7667ff53db7";

    private CoreUtils() {
    }

    /** Reads comma-separated 64-bit hex values; an empty string gives an empty array. */
    public static long[] decodeLongs(String encoded) {
        if (encoded.isEmpty()) {
            return new long[0];
        }
        String[] parts = encoded.split(",");
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Long.parseUnsignedLong(parts[i].trim(), 16);
        }
        return values;
    }

    /**
     * kotlinx Channel(capacity, onBufferOverflow) with no undelivered-element handler. As in
     * Kotlin's default-argument mask, flags bit 2 takes the default overflow (suspend).
     */
    public static Channel<Object> newChannel(int capacity, Object onBufferOverflow, int flags) {
        BufferOverflow overflow = (flags & 2) != 0 ? BufferOverflow.SUSPEND : (BufferOverflow) onBufferOverflow;
        return ChannelKt.Channel(capacity, overflow, null);
    }

    /**
     * Saves the model's saved-state handle in the registry (a Map of Bundles by key) under its key
     * and keeps the model in the lifecycle's models (a Collection) once. A model without a handle
     * has nothing to save and is left alone.
     */
    @SuppressWarnings("unchecked")
    public static void attachHandle(Object model, Object lifecycle, Object registry) {
        Model owner = (Model) model;
        if (owner.handle == null) {
            return;
        }
        ((Map<String, Bundle>) registry).put(owner.handleKey, owner.handle);
        Collection<Model> models = (Collection<Model>) lifecycle;
        if (!models.contains(owner)) {
            models.add(owner);
        }
    }
}
