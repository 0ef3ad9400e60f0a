/*
 * Keeps up to ten spare instances on a static singly linked free list, with obtain and recycle
 * both locking the same object.
 */
package app.pool;

public class PoolItem {
    private PoolItem next;
    private static final Object sPoolLock = new Object();
    private static PoolItem sPool;
    private static int sPoolSize;

    public float weight;
    public float alpha;
    public int index;

    /**
     * Pops the list head when one is pooled and allocates otherwise; weight, alpha and index keep
     * whatever the previous user left.
     */
    public static PoolItem obtain() {
        PoolItem poolItem;
        synchronized (sPoolLock) {
            poolItem = sPool;
            if (poolItem != null) {
                sPool = poolItem.next;
                poolItem.next = null;
                sPoolSize--;
            } else {
                poolItem = new PoolItem();
            }
        }
        return poolItem;
    }

    public void recycle() {
        synchronized (sPoolLock) {
            if (sPoolSize < 10) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
