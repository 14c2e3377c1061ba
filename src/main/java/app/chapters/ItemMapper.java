/*
 * A single Function1 whose behaviour is chosen by kind. Kinds 0, 1 and 2 run identical code that
 * wraps a podcast's episode list in a ListSequence, and every other kind formats a Byte as text.
 */
package app.chapters;

import app.podcast.Podcast;
import kotlin.jvm.functions.Function1;

import java.util.Arrays;
import java.util.List;

import util.sequence.ListSequence;

/**
 * Kinds 0–2 map a podcast to a sequence over its episodes; any other kind
 * formats a byte as two lowercase hex digits.
 */
public final class ItemMapper implements Function1 {
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0: {
                Podcast podcast = (Podcast) object;
                List episodes = podcast.episodes;
                return new ListSequence(episodes);
            }
            case 1: {
                Podcast podcast = (Podcast) object;
                List episodes = podcast.episodes;
                return new ListSequence(episodes);
            }
            case 2: {
                Podcast podcast = (Podcast) object;
                List episodes = podcast.episodes;
                return new ListSequence(episodes);
            }
            default:
                // The 0xff mask removes the sign, so byte -1 becomes 255 and prints "ff". The %02x
                // pattern pads small values, so 10 prints "0a".
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) object).byteValue() & 0xff)}, 1));
        }
    }
}
