/*
 * Keeps a small striped pool of qz0 segments so threads can reuse them instead of allocating.
 * obtain pops the head of the calling thread's stripe and recycle pushes onto it. Each stripe is
 * an AtomicReference whose head's c field holds the chain's total, counted as 8192 per segment. A
 * thread claims a stripe by swapping in EMPTY and releases it by storing the new head; if another
 * thread holds the stripe, obtain allocates and recycle drops the segment instead of waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class BufferPool {
   public static final AtomicReference[] stripes;
   public static final int STRIPE_COUNT;
   // Placed in a stripe while a thread works on it
   public static final qz0 EMPTY;
   
   static {
      // Rounds 2×CPUs−1 down to a power of two so that STRIPE_COUNT−1 works as a bit mask; e.g. 4
      // CPUs gives highestOneBit(7) = 4 stripes, and 1 CPU gives 1.
      STRIPE_COUNT = Integer.highestOneBit(2 * Runtime.getRuntime().availableProcessors() - 1);
      AtomicReference[] array = new AtomicReference[STRIPE_COUNT];
      for(int i = 0; i < STRIPE_COUNT; ++i) {
         array[i] = new AtomicReference();
      }
      stripes = array;
      EMPTY = new qz0(new byte[0], 0, 0, false);
   }
   
   public static final qz0 obtain() {
      // Masking the thread id picks the stripe, so threads whose ids differ only in higher bits
      // share one.
      int index = (int) (Thread.currentThread().getId() & STRIPE_COUNT - 1);
      AtomicReference ref = stripes[index];
      
      // Swapping in EMPTY claims the stripe; every path below must store a real value back, or the
      // stripe stays claimed.
      qz0 segment = (qz0) ref.getAndSet(EMPTY);
      
      if(segment == EMPTY) {
         return new qz0();
      }
      
      if(segment == null) {
         // The stripe was empty, so the marker is replaced with null before allocating.
         ref.set(null);
         return new qz0();
      }
      
      // Unlinks the head: its successor becomes the new head, and the returned segment gets size 0
      // and no next link.
      ref.set(segment.f);
      segment.f = null;
      segment.c = 0;
      return segment;
   }
   
   public static final void recycle(qz0 segment) {
      // Only a detached segment, with neither an f nor a g link, may be pooled.
      if(segment.f != null || segment.g != null) {
         Logger2.fail("Failed requirement.");
         return;
      }
      
      // Segments with d set are never pooled.
      if(!segment.d) {
         int index = (int) (Thread.currentThread().getId() & STRIPE_COUNT - 1);
         AtomicReference ref = stripes[index];
         
         qz0 segment2 = (qz0) ref.getAndSet(EMPTY);
         if(segment2 == EMPTY) {
            // another thread holds this stripe; drop the segment
            return;
         }
         
         int size2 = segment2 != null ? segment2.c : 0;
         // Caps each stripe at 65536, which is eight segments of 8192; the old head is put back
         // unchanged.
         if(size2 >= 65536) {
            ref.set(segment2);
            // pool is full; drop the segment
            return;
         }
         
         // Pushes the segment onto the old head with the new total; e.g. a second segment gives
         // 8192 + 8192 = 16384.
         segment.f = segment2;
         segment.b = 0;
         segment.c = size2 + 8192;
         
         ref.set(segment);
      }
   }
}
