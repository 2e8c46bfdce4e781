/*
 * A fragment as the fragment store sees it: its unique who, whether it has been added, whether it
 * is retained across recreation, and the host of its own child fragments.
 */
package unnamed;

public final class FragmentNode {
    public final String who;
    public boolean added;
    public boolean retained;
    public final FragmentHost childHost = new FragmentHost();

    public FragmentNode(String who) {
        this.who = who;
    }

    @Override
    public String toString() {
        return "FragmentNode{" + who + "}";
    }
}
