/*
 * Immutable holder of two strings; the constructor accepts nulls.
 */
package account.cloud;

public class StringPair {
   public final String first;
   public final String second;

   public StringPair(String first, String second) {
      this.first = first;
      this.second = second;
   }
}
