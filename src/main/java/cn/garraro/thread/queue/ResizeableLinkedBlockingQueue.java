/*
 * Bounded FIFO blocking queue whose limit can change while producers and consumers run. Every
 * operation holds one ReentrantLock that guards a LinkedList. Producers wait on notFull while the
 * list holds capacity or more items, and consumers wait on notEmpty while it is empty. Each
 * addition signals notEmpty and each removal (dequeue, remove, drainTo) signals notFull, so a
 * waiter is woken by the step that can let it proceed and then rechecks in a loop. Capacity can
 * shrink below the current size, so capacity tests use >= and remainingCapacity clamps at zero.
 */
package cn.garraro.thread.queue;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 可调整容量的有界阻塞队列，线程池运行中可通过 setCapacity 修改队列大小
 */
public class ResizeableLinkedBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    /**
     * Accessed only under lock; it never holds null, because offer and put reject null and are the
     * only paths that add.
     */
    private final LinkedList<E> items = new LinkedList<>();

    private final ReentrantLock lock = new ReentrantLock();

    private final Condition notEmpty = lock.newCondition();

    private final Condition notFull = lock.newCondition();

    /**
     * Read and written only under lock. It can sit below items.size() after a shrink: with 5 items
     * and capacity set to 3, all 5 stay, and no insert succeeds until three removals bring the
     * size to 2.
     */
    private int capacity;

    public ResizeableLinkedBlockingQueue(int capacity) {
        setCapacity(capacity);
    }

    /**
     * 修改容量，容量变小时已在队列中的任务保留，直到队列低于新容量前不再接收
     */
    public void setCapacity(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        lock.lock();
        try {
            this.capacity = capacity;
            // signalAll, because a larger capacity may admit several blocked producers at once;
            // each one rechecks the size against the new value.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void enqueue(E e) {
        items.addLast(e);
        notEmpty.signal();
    }

    private E dequeue() {
        E e = items.removeFirst();
        // Callers hold lock and have already seen a non-empty list, since removeFirst throws on an
        // empty one.
        notFull.signal();
        return e;
    }

    @Override
    public boolean offer(E e) {
        Objects.requireNonNull(e);
        lock.lock();
        try {
            if (items.size() >= capacity) {
                return false;
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        Objects.requireNonNull(e);
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            // awaitNanos returns the time left, so wakeups that find the queue still full keep the
            // overall deadline. A timeout of 0 or less on a full queue returns false without
            // waiting.
            while (items.size() >= capacity) {
                if (nanos <= 0) {
                    return false;
                }
                nanos = notFull.awaitNanos(nanos);
            }
            enqueue(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void put(E e) throws InterruptedException {
        Objects.requireNonNull(e);
        lock.lockInterruptibly();
        try {
            while (items.size() >= capacity) {
                notFull.await();
            }
            enqueue(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (items.isEmpty()) {
                notEmpty.await();
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            // As with timed offer, a timeout of 0 or less on an empty queue returns null at once.
            while (items.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll() {
        lock.lock();
        try {
            return items.isEmpty() ? null : dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E peek() {
        lock.lock();
        try {
            return items.peekFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        lock.lock();
        try {
            // Clamped because capacity may be below the size after a shrink: capacity 3 with 5
            // items gives 0, not -2.
            return Math.max(0, capacity - items.size());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            // LinkedList.remove drops only the first element equal to o; one freed slot wakes one
            // producer.
            boolean removed = items.remove(o);
            if (removed) {
                notFull.signal();
            }
            return removed;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        // With Integer.MAX_VALUE as the limit, the loop ends only when the queue is empty.
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        lock.lock();
        try {
            int n = 0;
            // A maxElements of 0 or less moves nothing and returns 0.
            while (n < maxElements && !items.isEmpty()) {
                c.add(dequeue());
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 迭代当前快照，迭代器的 remove 作用于队列本身
     */
    @Override
    public Iterator<E> iterator() {
        final Iterator<E> snapshot;
        lock.lock();
        try {
            // Copied under lock, so iteration never touches the live list and does not see later
            // changes.
            snapshot = new ArrayList<>(items).iterator();
        } finally {
            lock.unlock();
        }
        return new Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public E next() {
                last = snapshot.next();
                return last;
            }

            @Override
            public void remove() {
                // Removes the first queued element equal to the last one returned. Before any
                // next(), last is null, and nothing matches because null is never queued.
                ResizeableLinkedBlockingQueue.this.remove(last);
            }
        };
    }
}
