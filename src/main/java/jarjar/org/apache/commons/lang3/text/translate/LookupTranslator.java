/*
 * Replaces input prefixes found in a fixed key-to-replacement table, trying the longest possible
 * key first at each index. The constructor records each key's first char and the shortest and
 * longest key lengths, so translate can reject a position with one set lookup and bound its
 * search.
 */
package jarjar.org.apache.commons.lang3.text.translate;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

public class LookupTranslator extends CharSequenceTranslator {
   private final HashMap lookupMap = new HashMap();
   private final HashSet prefixSet = new HashSet();
   private final int shortest;
   private final int longest;

   /**
    * Each entry is a key and replacement pair. With a null argument the table stays empty,
    * shortest stays Integer.MAX_VALUE and longest stays 0, so translate always returns 0. A
    * duplicate key keeps the later replacement.
    */
   public LookupTranslator(CharSequence[]... lookup) {
      int shortestLength = Integer.MAX_VALUE;
      int longestLength = 0;
      if(lookup != null) {
         CharSequence[][] entries = lookup;
         int count = lookup.length;

         for(int entryIndex = 0; entryIndex < count; ++entryIndex) {
            CharSequence[] entry = entries[entryIndex];
            this.lookupMap.put(entry[0].toString(), entry[1].toString());
            this.prefixSet.add(Character.valueOf(entry[0].charAt(0)));
            int length = entry[0].length();
            if(length < shortestLength) {
               shortestLength = length;
            }

            if(length > longestLength) {
               longestLength = length;
            }
         }
      }

      this.shortest = shortestLength;
      this.longest = longestLength;
   }

   @Override
   public int translate(CharSequence input, int index, Writer out) throws IOException {
      if(this.prefixSet.contains(Character.valueOf(input.charAt(index)))) {
         int max = this.longest;
         // Clamps the longest candidate to the remaining input. For example, with keys of length 2
         // to 6 and 3 chars left, lengths 3 and then 2 are tried.
         if(index + this.longest > input.length()) {
            max = input.length() - index;
         }

         // try the longest matching key first
         for(int length = max; length >= this.shortest; --length) {
            CharSequence subSequence = input.subSequence(index, index + length);
            String result = (String)this.lookupMap.get(subSequence.toString());
            if(result != null) {
               out.write(result);
               return length;
            }
         }
      }

      return 0;
   }
}
