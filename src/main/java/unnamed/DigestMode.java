package unnamed;

/** What a digest is made for, passed to the constraints check; ANY allows every use. */
public enum DigestMode {
    ANY
}
