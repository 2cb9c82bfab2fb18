/*
 * Lists three HID configurations, each fixing an interface type, output and input lengths and a
 * Gemini flag; describe renders one as text.
 */
package unnamed;

public enum HidMode {
    AIR(0x00, 1, 0x81, false),
    GEMINI_COMPOSITE(0x05, 4, 0x85, true),
    GEMINI_SINGLE_HID(0x00, 2, 0x81, true);

    public final int interfaceType;
    public final int outputLength;
    public final int inputLength;
    public final boolean geminiDevice;

    HidMode(int interfaceType, int outputLength, int inputLength, boolean geminiDevice) {
        this.interfaceType = interfaceType;
        this.outputLength = outputLength;
        this.inputLength = inputLength;
        this.geminiDevice = geminiDevice;
    }

    public final String describe() {
        // The interface type prints in decimal and the lengths in hex: GEMINI_COMPOSITE gives "HID
        // interface=5 in=0x85 out=0x4".
        return "HID interface=" + interfaceType + " in=0x" + Integer.toString(inputLength, 16) + " out=0x" + Integer.toString(outputLength, 16);
    }
}
