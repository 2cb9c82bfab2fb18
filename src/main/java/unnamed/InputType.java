/*
 * Four input device kinds, whose declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum InputType {
    GAMEPAD,
    POINTER,
    MOUSE,
    KEYBOARD
}
