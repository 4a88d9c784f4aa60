/*
 * Keeps a registry of named in-memory queues with static helpers to add to, poll and measure them.
 * Every helper first goes through getQueue, which creates and registers an empty synchronized
 * LinkedList-backed queue the first time a name is seen, so reading the size of an unknown name or
 * polling it also registers it.
 */
package cn.garraro.thread.queue;

import com.google.common.collect.Queues;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class QueueUtil {

    /**
     * One queue per name; the element type is not recorded, so a name used with two different
     * types returns the same queue.
     */
    public static Map<String, QueueData> queueData = new ConcurrentHashMap<>(); // key为队列名称

    /**
     * 获取队列,不存在时创建并登记
     */
    public synchronized static <T> Queue<T> getQueue(String queueName) {
        // The class lock makes this get-then-put atomic, so two threads asking for a new name at
        // once end up sharing one queue.
        QueueData<T> data = queueData.get(queueName);
        if (null == data) {
            data = new QueueData<>();
            data.queue = Queues.synchronizedQueue(new LinkedList<>());
            queueData.put(queueName, data);
        }
        return data.getQueue();
    }

    /**
     * 将数据压入队列
     */
    public static <T> boolean setData(String queueName, T t) {
        Queue<T> queue = getQueue(queueName);
        return queue.offer(t);
    }

    /**
     * 将数据压入队列
     */
    public static <T> void setDataList(String queueName, List<T> t) {
        Queue<T> queue = getQueue(queueName);
        for (T t1 : t) {
            // The LinkedList is unbounded, so each offer succeeds; a null list throws
            // NullPointerException before anything is added.
            queue.offer(t1);
        }
    }

    /**
     * 获取队列第1位数据
     */
    public static <T> T getFirstData(String queueName) {
        Queue<T> queue = getQueue(queueName);
        // Returns null when the queue is empty.
        return queue.poll();
    }

    /**
     * 获取当前队列大小
     */
    public static <T> int getQueueSize(String queueName) {
        Queue<T> queue = getQueue(queueName);
        return queue.size();
    }

    private static class QueueData<T> {

        private Queue<T> queue;

        public Queue<T> getQueue() {
            return queue;
        }
    }

    public static <T> int countQueue() {
        return queueData.size();
    }
}
