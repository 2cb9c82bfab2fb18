package unnamed;

/** What a serial descriptor describes: a class with named elements, an enum, or a primitive. */
public enum EnumKind {
    CLASS,
    ENUM,
    SHORT,
    LONG,
    FLOAT,
    STRING
}
