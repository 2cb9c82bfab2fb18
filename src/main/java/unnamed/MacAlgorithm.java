package unnamed;

/** A message authentication code: keyed at init, fed bytes, then written out by doFinal. */
public interface MacAlgorithm {
    void init(ParameterSpec params);

    int getMacSize();

    void update(byte input);

    void update(byte[] input, int inOff, int len);

    int doFinal(byte[] mac, int macIndex);

    void reset();
}
