package unnamed;

/** Checks an auth message payload; throws MessageFormatException when a field is missing or bad. */
public interface PayloadParser {
    void parse(JsonObject payload);
}
