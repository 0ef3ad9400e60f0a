/*
 * Float range whose bounds are fixed at construction. d() returns the end and b() the start. All
 * empty ranges are equal to each other and hash to -1; other ranges compare both bounds exactly.
 */
package y9;

final class a_2 implements b_2 {
    private final float a;
    private final float b;

    public boolean equals(Object o) {
        if (!(o instanceof a_2)) {
            return false;
        }
        // Two empty ranges are equal whatever their bounds, for example 5..1 and 3..2.
        if (!e() || !((a_2) o).e()) {
            if (this.a != ((a_2) o).a || this.b != ((a_2) o).b) {
                return false;
            }
            return true;
        }
        return true;
    }

    public a_2(float start, float endInclusive) {
        this.a = start;
        this.b = endInclusive;
    }

    @Override
    public Float d() {
        return Float.valueOf(this.b);
    }

    @Override
    public Float b() {
        return Float.valueOf(this.a);
    }

    // Empty unless start <= end, so NaN bounds also count as empty
    public boolean e() {
        return !(this.a <= this.b);
    }

    public int hashCode() {
        return e() ? -1 : Float.hashCode(this.a) * 31 + Float.hashCode(this.b);
    }

    public String toString() {
        return this.a + ".." + this.b;
    }
}
