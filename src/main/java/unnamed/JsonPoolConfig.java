/*
 * Fixes POOL_SIZE once, at class load, from the kotlinx.serialization.json.pool.size system
 * property. It falls back to 1024 * 2048 = 2097152 when the property is absent, yields no value,
 * or reading or parsing it throws.
 */
package unnamed;

public abstract class JsonPoolConfig {
   public static final int POOL_SIZE;

   static {
      Integer poolSize = null;
      Object result;
      try {
         String property = System.getProperty("kotlinx.serialization.json.pool.size");
         if(property != null) {
            result = IntParseKt.parse(property);
         } else {
            result = null;
         }
      } catch (Throwable e) {
         // Any failure is wrapped in cv0, which the check below treats the same as a missing
         // value.
         result = new cv0(e);
      }

      Integer ref;
      if(!(result instanceof cv0)) {
         ref = (Integer)result;
      } else {
         ref = null;
      }

      if(ref != null) {
         poolSize = ref;
      }

      POOL_SIZE = poolSize != null?poolSize.intValue():1024 * 2048;
   }
}
