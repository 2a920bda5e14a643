/*
 * Adapts translation to whole code points: the subclass's boolean result becomes a consumed count
 * of 1 or 0.
 */
package jarjar.org.apache.commons.lang3.text.translate;

import java.io.IOException;
import java.io.Writer;

public abstract class CodePointTranslator extends CharSequenceTranslator {
   @Override
   public final int translate(CharSequence input, int index, Writer out) throws IOException {
      int codePoint = Character.codePointAt(input, index);
      boolean consumed = this.translate(codePoint, out);
      return consumed?1:0;
   }

   /**
    * Return true once output has been written for the code point.
    */
   public abstract boolean translate(int codePoint, Writer out) throws IOException;
}
