/*
 * Singleton ha0 subclass whose a() yields the text "null", whose b() is false and whose serializer
 * is the NullSerializer singleton.
 */
package unnamed;

/**
 * 唯一实例，内容为字面量 "null"。
 */
public final class NullValue extends ha0 {
    public static final NullValue INSTANCE = new NullValue();

    @Override
    public String a() {
        return "null";
    }

    @Override
    public boolean b() {
        return false;
    }

    public Serializer serializer() {
        return NullSerializer.INSTANCE;
    }
}
