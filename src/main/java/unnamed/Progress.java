/*
 * Value object pairing a status message with an optional percentage; equality and hashing use both
 * fields.
 */
package unnamed;

public final class Progress {
    public final String message;
    public final Integer percent;

    public Progress(String message, Integer percent) {
        this.message = message;
        this.percent = percent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof Progress) {
            Progress that = (Progress) other;
            // message must not be null here; percent may be null and is compared through
            // CommonUtils.areEqual.
            return this.message.equals(that.message) && CommonUtils.areEqual(this.percent, that.percent);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hash = this.message.hashCode() * 31;
        Integer percent = this.percent;
        // A null percent adds 0, so the hash is just message.hashCode()*31.
        return hash + (percent == null ? 0 : percent.hashCode());
    }

    @Override
    public final String toString() {
        return "Progress(message=" + this.message + ", percent=" + this.percent + ")";
    }
}
