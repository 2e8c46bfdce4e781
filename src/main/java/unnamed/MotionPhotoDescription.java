/*
 * A motion photo as its XMP describes it: the presentation timestamp of the still frame in
 * microseconds (-9223372036854775807 when unknown) and the container items in file order.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public final class MotionPhotoDescription {
    public final long presentationTimestampUs;
    public final List<ContainerItem> items;

    public MotionPhotoDescription(long presentationTimestampUs, Collection<ContainerItem> items) {
        this.presentationTimestampUs = presentationTimestampUs;
        this.items = ImmutableList.copyOf(items);
    }
}
