/*
 * Immutable snapshot of a batch refresh holding the items done, the total, the names now in flight
 * and whether the refresh is still running, with equality over all four fields.
 */
package app.podcast;

/** 整批刷新的快照。 */
public final class RefreshState {
    public final boolean running;
    public final int done;
    public final int total;
    public final String inFlightNames;

    public RefreshState(int done, int total, String inFlightNames, boolean running) {
        this.running = running;
        this.done = done;
        this.total = total;
        this.inFlightNames = inFlightNames;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RefreshState)) return false;
        RefreshState refreshState = (RefreshState) o;
        if (running != refreshState.running) return false;
        if (done != refreshState.done) return false;
        if (total != refreshState.total) return false;
        if (!inFlightNames.equals(refreshState.inFlightNames)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The three primitives are folded with 31, as in the other value types here, and the hash
        // of inFlightNames is added at the end without a multiply.
        return inFlightNames.hashCode()
                + (((((((running ? 1231 : 1237) * 31) + done) * 31) + total) * 31));
    }

    @Override
    public final String toString() {
        // Labelled State, not RefreshState, in the output.
        return "State(running=" + running + ", done=" + done + ", total=" + total
                + ", inFlightNames=" + inFlightNames + ")";
    }
}
