package speed;

import android.widget.TextView;

/** One speed chip of the speed popup: its speed and the chip showing it. */
public final class SpeedEntry {
    public final float speed;
    public final TextView chip;

    public SpeedEntry(float speed, TextView chip) {
        this.speed = speed;
        this.chip = chip;
    }
}
