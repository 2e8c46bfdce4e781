/*
 * Entry of the active set: holds the fragment that is active under its who.
 */
package unnamed;

public final class FragmentStateHolder {
    public final FragmentNode fragment;

    public FragmentStateHolder(FragmentNode fragment) {
        this.fragment = fragment;
    }
}
