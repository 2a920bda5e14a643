/*
 * Decodes an escape made of character 92, one or more 'u', an optional '+' and four hex digits
 * into a single char. It returns the number of input chars consumed, or 0 when no escape starts at
 * index.
 */
package jarjar.org.apache.commons.lang3.text.translate;

import java.io.IOException;
import java.io.Writer;

public class UnicodeUnescaper extends CharSequenceTranslator {
   @Override
   public int translate(CharSequence input, int index, Writer out) throws IOException {
      if(input.charAt(index) == 92 && index + 1 < input.length() && input.charAt(index + 1) == 117) {
         // skip any repeated 'u' characters
         int consumed;
         for(consumed = 2; index + consumed < input.length() && input.charAt(index + consumed) == 117; ++consumed) {
            ;
         }

         // an optional '+' may follow
         if(index + consumed < input.length() && input.charAt(index + consumed) == 43) {
            ++consumed;
         }

         // Two 'u' characters followed by four hex digits give consumed 3, so 7 is returned. Too
         // few chars left throws instead of passing the text through.
         if(index + consumed + 4 <= input.length()) {
            CharSequence unicode = input.subSequence(index + consumed, index + consumed + 4);

            try {
               // Any text parseInt cannot read in base 16 is rethrown as IllegalArgumentException
               // carrying the four chars.
               int value = Integer.parseInt(unicode.toString(), 16);
               out.write((char)value);
            } catch (NumberFormatException e) {
               throw new IllegalArgumentException("Unable to parse unicode value: " + unicode, e);
            }

            return consumed + 4;
         } else {
            throw new IllegalArgumentException("Less than 4 hex digits in unicode value: \'" + input.subSequence(index, input.length()) + "\' due to end of CharSequence");
         }
      } else {
         return 0;
      }
   }
}
