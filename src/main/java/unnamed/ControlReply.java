/*
 * An immutable pair of an int status and a nullable Integer value, with equality and hashing based
 * on both.
 */
package unnamed;

public final class ControlReply {
    public final int status;

    public final Integer value;

    public ControlReply(int status, Integer value) {
        this.status = status;
        this.value = value;
    }

    @Override
    public final String toString() {
        return "ControlReply(status=" + status + ", value=" + value + ")";
    }

    @Override
    public final int hashCode() {
        int result = status * 31;
        Integer value = this.value;
        // A null value contributes 0, so ControlReply(2, null) hashes to 62.
        return result + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ControlReply) {
                ControlReply that = (ControlReply) other;
                if (this.status == that.status) {
                    // Equal only when the statuses match and StringUtils.areEqual accepts the two
                    // value objects.
                    if (StringUtils.areEqual(this.value, that.value)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
