package app.task;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Hands loaded chapters to their listeners on the main thread: kind 1 one listener, kind 3 a list of them. */
public final class ChapterDelivery implements Runnable {
    public final Object target;
    public final int kind;
    public final List chapters;

    public ChapterDelivery(Object target, int kind, List chapters) {
        this.target = target;
        this.kind = kind;
        this.chapters = chapters;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((Function1) this.target).invoke(this.chapters);
                return;
            default:
                for (Object listener : (List) this.target) {
                    ((Function1) listener).invoke(this.chapters);
                }
                return;
        }
    }
}
