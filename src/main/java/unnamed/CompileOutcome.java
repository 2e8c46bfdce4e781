/*
 * Result of compiling the lists: how many sources gave at least one rule, and the compiled set.
 */
package unnamed;

public final class CompileOutcome {
    public int loadedSources;
    public CompiledSet compiled;

    public CompileOutcome(int loadedSources) {
        this.loadedSources = loadedSources;
    }
}
