/*
 * Compares a region of one character sequence with an equal-length region of another. It uses
 * String.regionMatches when both are Strings and a char-by-char loop otherwise.
 */
package jarjar.org.apache.commons.lang3;

public class CharSequenceUtils {
   static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
      if (cs instanceof String && substring instanceof String) {
         return ((String)cs).regionMatches(ignoreCase, thisStart, (String)substring, start, length);
      } else {
         int index1 = thisStart;
         int index2 = start;
         int remaining = length;

         while(remaining-- > 0) {
            char c1 = cs.charAt(index1++);
            char c2 = substring.charAt(index2++);
            if (c1 != c2) {
               if (!ignoreCase) {
                  return false;
               }

               // In a case-insensitive match, a pair counts as equal after either upper-casing or
               // lower-casing. For example, 'a' and 'A' pass the upper-case check.
               if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                  return false;
               }
            }
         }

         return true;
      }
   }
}
