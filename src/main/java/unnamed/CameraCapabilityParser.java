/*
 * Validates the phone's input selection and integer parameter lists against the events chosen from
 * a VideoConfig, appending readable warnings to a caller-supplied list as it goes. The constructor
 * fixes supportedEvents, requiredEvents, excludedEvents and the vendor caps once, and both parsers
 * read those fields. parseInputSelection splits a semicolon-separated "name=value" string, checks
 * the declared category and events, and either throws ProtocolException2 or returns a FrameSpan of
 * event names and vendor caps. parseIntParams reads semicolon-separated "name number" pairs into
 * an insertion-ordered map. printable cleans raw text before it is quoted inside a warning.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class CameraCapabilityParser {
    /**
     * Included in supportedEvents only when videoConfig.landscape is true.
     */
    public static final List POINTER_EVENTS = ListUtils.listOf(new String[]{"left_point_down", "left_point_up", "left_move"});
    /**
     * Included in supportedEvents only when videoConfig.lowLatency is true.
     */
    public static final List KEY_EVENTS = ListUtils.listOf(new String[]{"left_key_down", "left_key_up"});
    public static final Set VIDEO_KEYS =
            SetUtils.setOf(new String[]{"codecs", "fps", "gop", "bitrate", "vbr-min", "vbr-max", "dpi", "scr-w", "scr-h", "width", "height", "color-standard"});
    // Keys that are dropped without a warning when they can't be used
    public static final Set SILENT_KEYS = SetUtils.setOf(new String[]{"gop", "bitrate"});
    public static final Set DEVICE_KEYS = SetUtils.setOf(new String[]{"device_type", "subtype", "source_device_type", "source_subtype"});
    /**
     * The only names parseInputSelection accepts as entries; any other name goes into the
     * unknown-entries warning.
     */
    public static final Set INPUT_KEYS = SetUtils.setOf(new String[]{"input_category_list", "generic_cap_list", "vendor_cap_list"});
    public StreamConfig streamConfig;
    public Integer value;
    public boolean enabled;
    public final VideoConfig videoConfig;
    /**
     * Pointer events come first, then key events; parseInputSelection checks declared caps against
     * this list with contains.
     */
    public final ArrayList supportedEvents;
    /**
     * Set to an empty set by the constructor.
     */
    public final Set excludedEvents;
    public final Set requiredEvents;
    /**
     * Set to an empty list by the constructor, so with this constructor every name in a
     * vendor_cap_list is filtered out.
     */
    public final List supportedVendorCaps;
    public List genericCaps;
    public List vendorCaps;

    public CameraCapabilityParser(VideoConfig videoConfig) {
        boolean keyInput = videoConfig.lowLatency;
        this.videoConfig = videoConfig;
        boolean pointerInput = videoConfig.landscape;
        EmptyCollections empty = EmptyCollections.INSTANCE;
        // Example: landscape true and lowLatency false gives [left_point_down, left_point_up,
        // left_move]; with both false the list is empty.
        this.supportedEvents = new ArrayList(CollectionUtils2.plus(pointerInput ? POINTER_EVENTS : empty, !keyInput ? empty : KEY_EVENTS));
        this.excludedEvents = EmptySets.INSTANCE;
        // Built from supportedEvents, so every supported event must also be declared by the phone
        // (see the check in parseInputSelection).
        this.requiredEvents = CollectionUtils2.toSet(CollectionUtils2.toSet(this.supportedEvents));
        this.supportedVendorCaps = empty;
        this.genericCaps = this.supportedVendorCaps;
        this.vendorCaps = this.supportedVendorCaps;
    }

    // Keeps only printable ASCII and at most 120 characters
    public static String printable(String string) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        int length = string.length();

        for (int i = 0; i < length; i++) {
            char low = string.charAt(i);
            // Keeps characters 32 to 126 inclusive, so tab, newline, DEL and any non-ASCII
            // character are dropped; for example "a\tb" becomes "ab".
            if (' ' <= low && low < 127) {
                stringBuilder.append(low);
            }
        }

        // Truncates after filtering, so the 120-character limit counts only kept characters.
        return StringUtils.take(120, stringBuilder.toString());
    }

    /**
     * Returns the usable generic and vendor caps; throws ProtocolException2 (the caller turns it into
     * "no touch this time") when the category is not GENERIC, the generic list is missing, or a
     * required event is absent.
     */
    public final FrameSpan parseInputSelection(String string, ArrayList arrayList) throws IOException {
        List parts = StringUtils.split(string, new String[]{";"});
        ArrayList entries = new ArrayList<>(parts);
        // A trailing ";" leaves an empty last piece, which is dropped here; for example "a=1;b=2;"
        // keeps only the two real entries.
        if (((CharSequence) CollectionUtils2.last(entries)).length() == 0) {
            entries.remove(entries.size() - 1);
        }

        HashMap values = new HashMap<>();
        ArrayList unknownEntries = new ArrayList<>(0);
        int size = entries.size();

        for (int i = 0; i < size; i++) {
            String entry = (String) entries.get(i);
            int separator = StringUtils.indexOf(entry, '=', 0, 6);
            Set params = RtspParams.capabilityKeys;
            String name = RtspParams.trimSpacesAndTabs(separator >= 0 ? entry.substring(0, separator) : entry);
            // The name is trimmed of spaces and tabs but the value is stored as written. Only the
            // first occurrence of a known name is kept; repeats and entries without "=" go to
            // unknownEntries.
            if (separator >= 0 && INPUT_KEYS.contains(name) && !values.containsKey(name)) {
                values.put(name, entry.substring(separator + 1));
                continue;
            }
            unknownEntries.add(entry);
        }

        if (!unknownEntries.isEmpty()) {
            arrayList.add("\u624b\u673a\u7684\u8f93\u5165\u9009\u62e9\u91cc\u6709\u4e0d\u8ba4\u8bc6\u6216\u91cd\u590d\u7684\u9879\uff08"
                    + CollectionUtils2.joinToString(unknownEntries, "\uff1b", null, null, new ResultConverter(4, this), 30) + "\uff09\uff0c\u5ffd\u7565");
        }

        String genericList = (String) values.get("generic_cap_list");
        String categoryList = (String) values.get("input_category_list");
        // Trimming means " GENERIC " still matches. A missing category and a missing
        // generic_cap_list both lead to the throw below.
        String category = categoryList != null ? RtspParams.trimSpacesAndTabs(categoryList) : null;

        if (!Equality.areEqual(category, "GENERIC") || genericList == null) {
            throw new ProtocolException2("\u4e0d\u662f\u5df2\u58f0\u660e\u7684 GENERIC \u7c7b\u522b", null);
        }

        List vendorCaps = EmptyCollections.INSTANCE;
        // An empty generic_cap_list gives an empty list rather than a throw. Items are split on ",
        // " exactly, so "a,b" stays one item and matches no event.
        List declaredCaps = genericList.length() == 0 ? (List) EmptyCollections.INSTANCE : StringUtils.split(genericList, new String[]{", "});
        ArrayList supported = new ArrayList<>();
        ArrayList events = this.supportedEvents;

        Iterator declaredIterator = declaredCaps.iterator();

        // Keeps declared caps that are supported, in declared order and with repeats, so that
        // repeats can be detected by comparing with the distinct list.
        while (declaredIterator.hasNext()) {
            String cap = (String) declaredIterator.next();
            if (events.contains(cap)) {
                supported.add(cap);
            }
        }

        List validCaps = CollectionUtils2.distinct(supported);
        ArrayList undeclared = new ArrayList<>();
        Iterator undeclaredIterator = declaredCaps.iterator();

        while (undeclaredIterator.hasNext()) {
            String cap = (String) undeclaredIterator.next();
            if (!events.contains(cap)) {
                undeclared.add(cap);
            }
        }

        List undeclaredCaps = CollectionUtils2.distinct(undeclared);
        // Example: declared "left_move, left_move, foo" with left_move supported gives supported
        // [left_move, left_move], validCaps [left_move] and undeclared [foo], so a warning names
        // foo and lists left_move. At most 8 undeclared names are shown.
        if (!undeclaredCaps.isEmpty() || validCaps.size() != supported.size()) {
            String shownCaps = CollectionUtils2.joinToString(CollectionUtils2.takeFirst(undeclaredCaps, 8), "\u3001", null, null, new ResultConverter(5), 30);
            arrayList.add("\u624b\u673a\u7684\u8f93\u5165\u9009\u62e9\u91cc\u6709\u8f66\u673a\u6ca1\u58f0\u660e\u7684\u4e8b\u4ef6\uff08"
                    + (undeclaredCaps.isEmpty() ? "\u65e0" : shownCaps)
                    + "\uff09\u6216\u91cd\u590d\u9879\uff0c\u53ea\u7528\u58f0\u660e\u8fc7\u7684\uff1a"
                    + CollectionUtils2.joinToString(validCaps, "\u3001", null, null, null, 62));
        }

        // Runs after the warning, so a selection that lacks a required event still reports its
        // undeclared or repeated items before failing.
        if (!validCaps.containsAll(this.requiredEvents)) {
            throw new ProtocolException2("\u7f3a\u5c11\u5df2\u58f0\u660e\u7684\u4e8b\u4ef6", null);
        }

        // With an empty excludedEvents the containsAll check passes and validCaps is returned as
        // it is.
        List frameTypes = validCaps;
        Set ignore = this.excludedEvents;
        if (!validCaps.containsAll(ignore)) {
            frameTypes = new ArrayList();
            Iterator su = validCaps.iterator();

            while (su.hasNext()) {
                String cap = (String) su.next();
                if (!ignore.contains(cap)) {
                    frameTypes.add(cap);
                }
            }
        }

        // vendor_cap_list is optional; when it is absent vendorCaps stays empty.
        String vendorList = (String) values.get("vendor_cap_list");
        List knownVendorCaps = this.supportedVendorCaps;
        if (vendorList != null) {
            List requestedVendorCaps = StringUtils.split(vendorList, new String[]{", "});
            ArrayList accepted = new ArrayList<>();
            Iterator vendorIterator = requestedVendorCaps.iterator();

            while (vendorIterator.hasNext()) {
                String cap = (String) vendorIterator.next();
                if (knownVendorCaps.contains(cap)) {
                    accepted.add(cap);
                }
            }

            vendorCaps = CollectionUtils2.distinct(accepted);
            // The size differs when the request had repeats or names that are not in
            // supportedVendorCaps; the raw list is passed through printable before it is quoted.
            if (vendorCaps.size() != requestedVendorCaps.size()) {
                arrayList.add("\u624b\u673a\u7684 vendor \u8f93\u5165\u9009\u62e9\u6709\u91cd\u590d\u6216\u6ca1\u58f0\u660e\u7684\u9879\uff08"
                        + printable(vendorList) + "\uff09\uff0c\u53ea\u7528\u58f0\u660e\u8fc7\u7684");
            }
        }

        // Compared as sets, so order and repeats don't matter; an absent vendor list together with
        // an empty supportedVendorCaps raises no warning.
        if (!CollectionUtils2.toSet(vendorCaps).equals(CollectionUtils2.toSet(knownVendorCaps))) {
            arrayList.add("\u624b\u673a\u6ca1\u6709\u9009\u56de\u6210\u6587\u8f93\u5165\uff0c\u8fd9\u6b21\u4e0d\u80fd\u76f4\u63a5\u53d1\u6587\u5b57");
        }

        return new FrameSpan(frameTypes, vendorCaps);
    }

    /**
     * key is the whole semicolon-separated text; names must be in validKeys, and errorPrefix is
     * placed inside the warning text.
     */
    public final LinkedHashMap parseIntParams(String key, Set validKeys, ArrayList arrayList, String errorPrefix) {
        LinkedHashMap result = new LinkedHashMap();
        List ignoredFields = new ArrayList(0);

        List rawEntries = StringUtils.split(key, new String[]{";"});
        int index = 0;

        // index tracks the entry position so that only an empty final entry can be told apart from
        // empty ones in the middle.
        for (Iterator iterator = rawEntries.iterator(); iterator.hasNext(); ++index) {
            String token = (String) iterator.next();

            String trimmed = RtspParams.trimSpacesAndTabs(token);
            // Runs of spaces or tabs produce empty segments, which are dropped below, so "fps  30"
            // yields ["fps", "30"].
            Iterable parts = StringUtils.splitOnChars(trimmed, new char[]{' ', '\t'});
            List tokens = new ArrayList();
            Iterator segmentIterator = parts.iterator();

            while (segmentIterator.hasNext()) {
                String segment = (String) segmentIterator.next();
                if (segment.length() > 0) {
                    tokens.add(segment);
                }
            }

            if (tokens.isEmpty()) {
                // Only an empty entry left by a trailing ";" is ignored silently; any other empty
                // entry is reported with a placeholder.
                if (index != rawEntries.size() - 1) {
                    ignoredFields.add("\uff08\u7a7a\u9879\uff09");
                }
            } else {
                Integer value = null;
                // Only an entry of exactly two tokens can yield a number; "fps" or "fps 30 x"
                // keeps value null and is reported.
                if (tokens.size() == 2) {
                    String numberToken = (String) tokens.get(1);
                    // At most 10 digits, so the largest value, 9999999999, fits in a long and
                    // Long.parseLong cannot overflow.
                    if (numberToken.length() != 0 && numberToken.length() <= 10) {
                        boolean validNumber = true;
                        int i = 0;

                        while (true) {
                            if (i >= numberToken.length()) {
                                break;
                            }

                            char c = numberToken.charAt(i);
                            // ':' is the character right after '9', so only ASCII 0 to 9 pass; a
                            // sign, a decimal point or a letter makes the number invalid.
                            if ('0' > c || c >= ':') {
                                validNumber = false;
                                break;
                            }

                            ++i;
                        }

                        if (validNumber) {
                            long longValue = Long.parseLong(numberToken);
                            // Values above Integer.MAX_VALUE are dropped; for example "fps
                            // 3000000000" leaves value null and the entry is reported.
                            Long candidate = longValue <= 2147483647L ? longValue : null;
                            if (candidate != null) {
                                long unboxed = candidate;
                                value = (int) unboxed;
                            }
                        }
                    }
                }

                // The first valid entry for a name wins. Later repeats, names not in validKeys and
                // bad numbers are reported, unless the name is in SILENT_KEYS, so "gop abc" is
                // dropped without a warning.
                if (validKeys.contains(tokens.get(0)) && value != null && !result.containsKey(tokens.get(0))) {
                    result.put(tokens.get(0), value);
                } else if (!SILENT_KEYS.contains(tokens.get(0))) {
                    ignoredFields.add(token);
                }
            }
        }

        if (!ignoredFields.isEmpty()) {
            String var = CollectionUtils2.joinToString(ignoredFields, "\uff1b", null, null, new ResultConverter(6, this), 30);
            arrayList.add(StringFormat.concat("\u624b\u673a\u7684", errorPrefix, "\u91cc\u6709\u8bfb\u4e0d\u4e86\u6216\u4e0d\u7528\u7684\u9879\uff08", var, "\uff09\uff0c\u5ffd\u7565"));
        }

        return result;
    }
}
