/*
 * Int progression iterator. It keeps the next value in d and a has-next flag in c, and advances by
 * step after each b() call.
 */
package y9;

import i9.f0_2;

import java.util.NoSuchElementException;

public final class e_2 extends f0_2 {
    private boolean c;
    private final int b;
    private int d;
    private final int a;

    public e_2(int first, int last, int step) {
        this.a = step;
        this.b = last;
        boolean hasElements = true;
        // A positive step needs first <= last; zero or negative needs first >= last. Otherwise it
        // starts exhausted. Example: 1, 5, 2 yields 1, 3, 5.
        if (step <= 0 ? first < last : first > last) {
            hasElements = false;
        }
        this.c = hasElements;
        // When empty, d is set to last, so a call to b() hits the last-value branch with the flag
        // false and throws.
        this.d = !hasElements ? this.b : first;
    }

    @Override
    public boolean hasNext() {
        return this.c;
    }

    // Returns the current element; reaching the last one clears the has-next flag
    @Override
    public int b() {
        int value = this.d;
        if (value == this.b) {
            if (this.c) {
                this.c = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.d = this.a + value;
        }
        return value;
    }
}
