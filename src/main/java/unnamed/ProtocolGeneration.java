package unnamed;

/** The VITURE USB protocol generation a product speaks. */
public enum ProtocolGeneration {
    CARINA,
    GEN1_V1,
    GEN2_V2
}
