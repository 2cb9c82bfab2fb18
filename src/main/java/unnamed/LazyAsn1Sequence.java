/*
 * Keeps an ASN.1 sequence as raw content bytes until its elements are needed, then parses them
 * once into contents. While the bytes are still present, encode and encodedLength use them
 * directly, with tag 48 (the universal constructed SEQUENCE tag). Every other accessor calls
 * parseEncoded first and then defers to the superclass view of contents.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

public final class LazyAsn1Sequence extends Asn1Object {
   /**
    * Non-null means unparsed. parseEncoded sets it to null under this object's lock, so other
    * readers take a snapshot under the same lock.
    */
   public byte[] encoded;

   @Override
   public final void encode(MultiWrapper output, boolean withTag) {
      byte[] var3;
      // The snapshot is taken first so a concurrent parse cannot clear the field between the null
      // check and its use.
      synchronized (this) {
         var3 = this.encoded;
      }

      if (var3 != null) {
         output.writeTagged(48, var3, withTag);
         return;
      }
      super.toPrimitive().encode(output, withTag);
   }

   @Override
   public final int hashCode() {
      this.parseEncoded();
      return super.hashCode();
   }

   @Override
   public final int encodedLength(boolean withTag) {
      byte[] var3;
      synchronized (this) {
         var3 = this.encoded;
      }

      if (var3 != null) {
         return MultiWrapper.lengthWithTag(var3.length, withTag);
      }
      return super.toPrimitive().encodedLength(withTag);
   }

   @Override
   public final Iterator iterator() {
      this.parseEncoded();
      return super.iterator();
   }

   @Override
   public final Asn1Primitive toStrictPrimitive() {
      this.parseEncoded();
      return super.toStrictPrimitive();
   }

   @Override
   public final Asn1Primitive toPrimitive() {
      this.parseEncoded();
      return super.toPrimitive();
   }

   @Override
   public final Asn1InputStream getElement(int index) {
      this.parseEncoded();
      // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
      return this.contents[index];
   }

   @Override
   public final int size() {
      this.parseEncoded();
      return this.contents.length;
   }

   @Override
   public final Enumeration elements() {
      byte[] var3;
      synchronized (this) {
         var3 = this.encoded;
      }

      if (var3 != null) {
         // Walks the still-encoded content without parsing the whole sequence
         EncodedEnumeration enumeration = new EncodedEnumeration();
         enumeration.reader = new Asn1Reader(var3, 0);
         enumeration.nextObject = enumeration.readNext();
         return enumeration;
      }
      return new SequenceEnumeration(this);
   }

   @Override
   public final Asn1Variant toVariant() {
      // Each conversion goes through toPrimitive, which parses before delegating.
      return ((Asn1Object) this.toPrimitive()).toVariant();
   }

   @Override
   public final Asn1Canonical toCanonical() {
      return ((Asn1Object) this.toPrimitive()).toCanonical();
   }

   @Override
   public final Asn1Encodable toEncodable() {
      return ((Asn1Object) this.toPrimitive()).toEncodable();
   }

   @Override
   public final KeyAttributes toKeyAttributes() {
      return ((Asn1Object) this.toPrimitive()).toKeyAttributes();
   }

   // Parses the encoded bytes into the element array once, then drops them
   public final synchronized void parseEncoded() {
      if (this.encoded != null) {
         Asn1Reader reader = new Asn1Reader(this.encoded, 0);
         try {
            Asn1Primitive element = reader.readObject();
            EncodableVector vector;
            // Empty content gives a zero-length vector; otherwise elements are read until
            // readObject returns null at the end of the bytes.
            if (element == null) {
               vector = new EncodableVector(0);
            } else {
               vector = new EncodableVector((byte) 0, 1);
               do {
                  vector.add(element);
                  element = reader.readObject();
               } while (element != null);
            }
            reader.close();
            this.contents = vector.toElementArray();
            // This is cleared only after a full successful parse, so later calls skip parsing and
            // encode falls back to contents.
            this.encoded = null;
         } catch (IOException e) {
            // On failure encoded stays set, so the next accessor retries the parse and throws
            // again.
            throw new Asn1ParseException("malformed ASN.1: " + e, e, 0);
         }
      }
   }
}
