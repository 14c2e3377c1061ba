package update;

/** The outcome of an update check: UpdateAvailable, UpdateUpToDate or UpdateFailed. */
public abstract class UpdateResult {
}
