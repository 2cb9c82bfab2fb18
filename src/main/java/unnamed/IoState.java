/*
 * Enumerates three states: none, no output and no input.
 */
package unnamed;

public enum IoState {
    NONE,
    NO_OUTPUT,
    NO_INPUT;

    private IoState() {
    }
}
