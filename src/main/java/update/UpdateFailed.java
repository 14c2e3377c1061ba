/*
 * Result of checkForUpdate when any step throws an Exception. It holds a message and equals
 * another failure only when the messages match.
 */
package update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateFailed extends UpdateResult {
    public final String message;

    public UpdateFailed(String message) {
        // A null message is rejected at construction, so hashCode and toString can rely on it.
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateFailed)) {
            return false;
        }
        UpdateFailed updateFailed = (UpdateFailed) obj;
        if (!Intrinsics.areEqual(this.message, updateFailed.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(message=" + this.message + ")";
    }
}
