/*
 * Lists five connection kinds; declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum ConnectionKind {
    NEARBY,

    AUTH,

    DMSDP,

    HISIGHT,

    SESSION,
}
