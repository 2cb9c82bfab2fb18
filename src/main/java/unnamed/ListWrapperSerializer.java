/*
 * Serializes ListWrapper by delegating to a new ListCodec each call. Encode passes the wrapper
 * itself, and decode wraps the decoded List in a new ListWrapper. CodecChecks validates the
 * encoder or decoder first.
 */
package unnamed;

import java.util.List;

public final class ListWrapperSerializer implements Serializer {

    public static final ListWrapperSerializer INSTANCE = new ListWrapperSerializer();

    public static final ListDescriptor DESCRIPTOR = ListDescriptor.INSTANCE;

    @Override
    public final EnumDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void encode(CodedWriter encoder, Object obj) {
        ListWrapper value = (ListWrapper) obj;
        CodecChecks.checkEncoder(encoder);
        ElementSerializer elementSerializer = ElementSerializer.INSTANCE;
        new ListCodec().encode(encoder, value);
    }

    @Override
    public final Object decode(CodedInput decoder) {
        CodecChecks.checkDecoder(decoder);
        ElementSerializer elementSerializer = ElementSerializer.INSTANCE;
        // The codec result is cast to List, so any other result type fails here with
        // ClassCastException.
        List list = (List) new ListCodec().decode(decoder);
        return new ListWrapper(list);
    }
}
