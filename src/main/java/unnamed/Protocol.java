package unnamed;

/** HTTP protocol versions by their ALPN wire names; HTTP/1.0 has no ALPN name of its own. */
public enum Protocol {
    HTTP_1_0("http/1.0"),
    HTTP_1_1("http/1.1"),
    HTTP_2("h2");

    public final String wireName;

    Protocol(String wireName) {
        this.wireName = wireName;
    }
}
