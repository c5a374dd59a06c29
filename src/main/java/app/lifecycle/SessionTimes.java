/*
 * Holds TimeInfo, a value pairing a total duration with the part spent in the foreground, compared
 * and hashed by both numbers.
 */
package app.lifecycle;

import app.strings.StringBuilders;

public final class SessionTimes {


    public static final class TimeInfo {

        public final long durationTotal;
        public final long durationInForeground;

        public TimeInfo(long durationTotal, long durationInForeground) {
            this.durationTotal = durationTotal;
            this.durationInForeground = durationInForeground;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                return (obj instanceof TimeInfo) && this.durationTotal == ((TimeInfo) obj).durationTotal && this.durationInForeground == ((TimeInfo) obj).durationInForeground;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as total * 31 + foreground; for small values a Long hashes
            // to itself, so total 2 and foreground 1 give 63.
            return Long.valueOf(this.durationInForeground).hashCode() + (Long.valueOf(this.durationTotal).hashCode() * 31);
        }

        @Override
        public String toString() {
            // Produces text such as "TimeInfo(durationTotal=5, durationInForeground=3)".
            StringBuilder builder = StringBuilders.startingWith("TimeInfo(durationTotal=");
            builder.append(this.durationTotal);
            builder.append(", durationInForeground=");
            builder.append(this.durationInForeground);
            builder.append(")");
            return builder.toString();
        }
    }
}
