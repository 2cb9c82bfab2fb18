/*
 * Walks the key-value nodes of a SessionState by index and serves as both the iterator and the
 * Map.Entry it hands out. next() returns this, so each returned entry reads whatever sits at the
 * current index and is not a snapshot. Keys and values come from getNode(index, 0) and
 * getNode(index, 1), while setValue writes straight into the r4 state's array. entryValid is set
 * by next() and cleared by remove(), and entry methods called while it is false log a warning and
 * return null, false or 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {
   public final SessionState collection;
   public boolean entryValid;
   public int end;
   public int index;

   public MapEntryIterator(SessionState collection) {
      this.collection = collection;
      this.entryValid = false;
      // end is the last index, size - 1, and index starts at -1 so the first next() reads 0. An
      // empty state gives end -1, so hasNext() is false at once.
      this.end = ((r4)collection.state).size - 1;
      this.index = -1;
   }

   public final boolean equals(Object other) {
      if (this.entryValid) {
         if (!(other instanceof Map.Entry)) {
            return false;
         }

         Map.Entry entry = (Map.Entry)other;
         Object key = entry.getKey();
         SessionState collection = this.collection;
         Object currentKey = collection.getNode(this.index, 0);
         // Keys and then values are compared null-safely, as the Map.Entry contract asks.
         if (key != currentKey && (key == null || !key.equals(currentKey))) {
            return false;
         }

         Object value = entry.getValue();
         Object currentValue = collection.getNode(this.index, 1);
         return value == currentValue || value != null && value.equals(currentValue);
      } else {
         Logger2.warn("This container does not support retaining Map.Entry objects");
         return false;
      }
   }

   public final Object getKey() {
      if (this.entryValid) {
         Object key = this.collection.getNode(this.index, 0);
         return key;
      } else {
         Logger2.warn("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   public final Object getValue() {
      if (this.entryValid) {
         Object value = this.collection.getNode(this.index, 1);
         return value;
      } else {
         Logger2.warn("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   public final boolean hasNext() {
      if (this.index < this.end) {
         return true;
      } else {
         return false;
      }
   }

   public final int hashCode() {
      int valueHash = 0;
      int result;
      if (this.entryValid) {
         SessionState collection = this.collection;
         int index = this.index;
         Object key = collection.getNode(index, 0);
         Object value = collection.getNode(this.index, 1);
         int keyHash;
         if (key == null) {
            keyHash = 0;
         } else {
            keyHash = key.hashCode();
         }

         if (value != null) {
            valueHash = value.hashCode();
         }

         // The hash is the XOR of the key and value hashes, with 0 for null, matching the
         // Map.Entry contract.
         result = keyHash ^ valueHash;
      } else {
         Logger2.warn("This container does not support retaining Map.Entry objects");
         result = 0;
      }

      return result;
   }

   public final Object next() {
      if (this.hasNext()) {
         ++this.index;
         this.entryValid = true;
         return this;
      } else {
         throw new NoSuchElementException();
      }
   }

   public final void remove() {
      if (this.entryValid) {
         this.collection.removeNode(this.index);
         // Index and end both drop by one, so end - index, the count of remaining next() calls, is
         // unchanged by the removal.
         --this.index;
         --this.end;
         this.entryValid = false;
      } else {
         Logger2.checkNext();
      }
   }

   public final Object setValue(Object value) {
      if (this.entryValid) {
         int index = this.index;
         r4 map = (r4)this.collection.state;
         // keys and values are interleaved, the value follows its key
         int slot = (index << 1) + 1;
         Object[] array = map.array;
         // For index 2 the value slot is 5, and the old value is returned as Map.Entry.setValue
         // requires.
         Object previous = array[slot];
         array[slot] = value;
         return previous;
      } else {
         Logger2.warn("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getKey());
      builder.append('=');
      builder.append(this.getValue());
      return builder.toString();
   }
}
