package app.util2;

import java.util.function.Function;

/**
 * Visits each set bit of a mask, lowest first.
 */
public abstract class BitMaskUtils {
    /**
     * Caller get to interpret/apply Function called on each least significant bit mask.
     */
    public static int sumOverSetBits(long mask, Function<Long, ?> fn) {
        int sum = 0;
        // Zero and negative masks give 0, so a mask with the sign bit set is never visited.
        if (mask <= 0) {
            return 0;
        }
        while (true) {
            // 找到当前掩码对应二进制中最右端1的位置并擦去
            long tmp = mask & (mask - 1L);
            // 找到一个表示最右端1的掩码
            long lsb = mask & (~tmp);

            Object ret = fn.apply(lsb);

            // Results that are not Integer are left out of the sum.
            if (ret instanceof Integer) {
                sum += (Integer) ret;
            }
            if (tmp == 0) {
                break;
            }
            // mask & ~lsb == tmp
            mask = mask & tmp;
        }
        return sum;
    }
}
