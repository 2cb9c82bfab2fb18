/*
 * Named channel that sends a JSON message by handing its integer id and UTF-8 bytes to the sink;
 * it also holds a store and an insertion-ordered pending map.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

public final class MessageChannel {
    public static final Set ALLOWED_ACTIONS = SetUtils.setOf(new String[]{"default", "add", "update", "del"});
    public final String name;
    public final DispatchTask2 sink;
    public final LinkedHashMap pending;
    public final DecoderHost store;

    public MessageChannel(String name, DispatchTask2 sink, DecoderHost store) {
        this.name = name;
        this.sink = sink;
        this.store = store;
        this.pending = new LinkedHashMap();
    }

    /**
     * Serializes the JSON with StandardCharsets.UTF_8 and sends it to the phone as car data of
     * type id.
     */
    public final void sendMessage(int id, JSONObject message) {
        Integer key = Integer.valueOf(id);
        // toString with no arguments gives compact JSON without indentation.
        byte[] bytes = message.toString().getBytes(StandardCharsets.UTF_8);
        this.sink.invoke(key, bytes);
    }
}
