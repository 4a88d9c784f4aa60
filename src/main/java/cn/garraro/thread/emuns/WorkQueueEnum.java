/*
 * Builds a new BlockingQueue for a chosen constant and capacity, letting pool setup pick its work
 * queue by enum value.
 */
package cn.garraro.thread.emuns;

import cn.garraro.thread.queue.ResizeableLinkedBlockingQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.SynchronousQueue;

public enum WorkQueueEnum {
    ArrayBlockingQueue(1),
    LinkedBlockingQuene(2),
    SynchronousQuene(3),
    PriorityBlockingQueue(4),
    ResizeableLinkedBlockingQueue(5);

    int type;

    WorkQueueEnum(int type) {
        this.type = type;
    }

    /**
     * Each call returns a fresh queue; a null argument matches no branch and falls through to the
     * resizeable queue. Array, linked and priority queues throw IllegalArgumentException for
     * capacity below one.
     */
    public static BlockingQueue getQueue(WorkQueueEnum enums, int capacity) {
        if (enums == ArrayBlockingQueue) {
            return new java.util.concurrent.ArrayBlockingQueue(capacity);
        }
        if (enums == LinkedBlockingQuene) {
            return new LinkedBlockingQueue(capacity);
        }
        if (enums == SynchronousQuene) {
            // Capacity is ignored: a synchronous queue holds no elements.
            return new SynchronousQueue();
        }
        if (enums == PriorityBlockingQueue) {
            // Capacity is only the initial size; this queue grows without bound.
            return new PriorityBlockingQueue(capacity);
        }
        if (enums == ResizeableLinkedBlockingQueue) {
            return new ResizeableLinkedBlockingQueue(capacity);
        }
        return new ResizeableLinkedBlockingQueue(capacity);
    }
}
