/*
 * Provides shared empty BufferLayout and BufferState sentinels whose index is -1.
 */
package unnamed;

public abstract class Sentinels {
   public static final BufferLayout EMPTY_LAYOUT;
   public static final BufferState EMPTY_STATE;

   public static BufferLayout of(ParseContext cursor) {
      // A cursor size of zero or less gives the shared EMPTY_LAYOUT instead of a new object, so
      // callers must not modify the result.
      if (cursor.size < 1) {
         return EMPTY_LAYOUT;
      }
      BufferLayout layout = new BufferLayout(cursor);
      // New layouts also start at index -1, like the sentinels.
      layout.index = -1;
      return layout;
   }

   static {
      BufferLayout layout = new BufferLayout();
      layout.index = -1;
      EMPTY_LAYOUT = layout;
      BufferState state = new BufferState();
      state.index = -1;
      EMPTY_STATE = state;
   }
}
