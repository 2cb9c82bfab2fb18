/*
 * Builds a DER sequence of the version followed by up to two tagged objects. The objects are
 * wrapped with tag numbers 0 and 1 and are added only when set.
 */
package unnamed;

import java.math.BigInteger;

public final class TaggedSequence3 extends a0 {
   public static final int VERSION = 0;

   static {
      BigInteger.valueOf(0L);
   }
   
   public VersionValue version;
   public TaggedObject optionalTagged;
   public TaggedObject optionalExtra;
   
   @Override
   public final Asn1Primitive toASN1Primitive() {
      // A capacity of 3 matches the most elements the sequence can hold.
      ParseContext vec = new ParseContext(3);
      
      // The version is always added first, before the optional elements.
      vec.add(this.version);
      
      if(this.optionalTagged != null) {
         vec.add(new TaggedElement(false, 0, this.optionalTagged));
      }
      
      if(this.optionalExtra != null) {
         vec.add(new TaggedElement(false, 1, this.optionalExtra));
      }
      
      DerSequence seq = new DerSequence(vec);
      seq.cachedLength = -1;
      return seq;
   }
}
