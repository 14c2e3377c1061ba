package app.chapters;

import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Creates daemon threads: kind 0 for chapter loading, any other kind for episode size lookups.
 */
public final class NamedThreadFactory implements ThreadFactory {
	public final int kind;

	public NamedThreadFactory(int kind) {
		this.kind = kind;
	}

	@Override
	public final Thread newThread(@NotNull Runnable r) {
		// Daemon threads do not keep the process alive. The thread name tells the two pools apart
		// in stack traces.
		switch (kind) {
			case 0: {
				Thread t = new Thread(r, "torletra-chapters");
				t.setDaemon(true);
				return t;
			}
			default: {
				Thread t = new Thread(r, "torletra-episode-size");
				t.setDaemon(true);
				return t;
			}
		}
	}
}
