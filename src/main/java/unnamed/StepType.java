package unnamed;

/** Kinds of auth step; AuthSession switches on the ordinal. */
public enum StepType {
    PAKE,
    STS,
    EXCHANGE,
    OTHER
}
