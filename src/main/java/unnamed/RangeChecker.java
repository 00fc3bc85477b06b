/*
 * Holds one static check that accepts only offset 0 with a length of 0..100 and throws otherwise.
 */
package unnamed;

public class RangeChecker {

    private RangeChecker() {
    }

     public static synchronized void  checkRange(int offset, int length) {
        if (offset == 0 && length >= 0 && length <= 100) {
            return;
        }
        throw new IllegalArgumentException();
    }
}
