/*
 * Event carrying a numeric code and its message text, both fixed at construction.
 */
package unnamed;

public final class CodedMessage extends NetEvent {
   public final String message;
   public final int code;
   
   public CodedMessage(int code, String message) {
      this.code = code;
      this.message = message;
   }
}
