package unnamed;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Sort and jump-rail key of an app label: Han characters become pinyin, everything folds to
 * lower-case ASCII. The transliterator is built once, on first use.
 */
public final class LetterIndex implements CastController {
    public static final LazyValue instance = new LazyValue(new LetterIndex());

    @Override
    public Object invoke() {
        return MediaUtils.createHanLatinTransliterator();
    }

    /** Falls back to the lower-cased label where no transliterator is available. */
    public static String indexKey(String label) {
        try {
            return ((Transliterator) instance.getValue()).transliterate(label).trim();
        } catch (RuntimeException e) {
            return label.toLowerCase(Locale.ROOT).trim();
        }
    }
}
