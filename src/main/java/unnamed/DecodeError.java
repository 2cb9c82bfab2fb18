package unnamed;

/** Why the HiCar video decoder was reset. */
public enum DecodeError {
    DECODER_ERROR,
    DECODER_STALLED,
    CONFIG_FAILED
}
