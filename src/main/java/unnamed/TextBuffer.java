package unnamed;

/** Text replacements for TextPattern: kind 15 writes each matched character as a \\uXXXX escape. */
public final class TextBuffer implements Transform {
    public final int kind;

    public TextBuffer(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        String match = (String) value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < match.length(); i++) {
            sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) match.charAt(i)));
        }
        return sb.toString();
    }
}
