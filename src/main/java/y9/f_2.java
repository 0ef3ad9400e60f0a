/*
 * Int range on top of d_2, built with step 1 and compared by e() and f(). isEmpty, j, equals and
 * hashCode all use the rule that a range is empty when e() exceeds f(). All empty ranges are equal
 * and hash to -1.
 */
package y9;

public final class f_2 extends d_2 implements c_2 {
    public static final f_2.a_2 e = new f_2.a_2(null);
    /**
     * Shared instance built from start 1 and end 0, returned by i() and by the nested a_2.a().
     */
    private static final f_2 f = new f_2(1, 0);

    public static final class a_2 {
        private a_2() {
        }

        /**
         * The marker argument is ignored; this only calls the private constructor.
         */
        public a_2(t9.g_2 marker) {
            this();
        }

        public final f_2 a() {
            return f_2.i();
        }
    }

    public f_2(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final f_2 i() {
        return f;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof f_2)) {
            return false;
        }
        if (!isEmpty() || !((f_2) other).isEmpty()) {
            if (!(e() == ((f_2) other).e() && f() == ((f_2) other).f())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (e() * 31) + f();
    }

    @Override
    public boolean isEmpty() {
        return e() > f();
    }

    /**
     * Inclusive at both ends; an empty range contains no value.
     */
    public boolean j(int value) {
        return e() <= value && value <= f();
    }

    public Integer k() {
        return f();
    }

    public Integer l() {
        return e();
    }

    @Override
    public String toString() {
        return e() + ".." + f();
    }
}
