/*
 * Keeps delayed tasks in one static DelayQueue that every instance shares, and loading the class
 * schedules a consumer job on GlobalTimer. Each run of that job takes at most one expired task and
 * passes its stored JSON to the service's excute. When excute throws, the task is either put back
 * with a higher retry count or handed to excuteError. Callers enqueue tasks through add, and the
 * queue orders them by absolute due time in milliseconds.
 */
package cn.garraro.delayed;

import cn.garraro.timer.GlobalTimer;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 延时队列
*
* @ClassName: TaskDelayedQueue.java
 */
@Data
public class TaskDelayedQueue implements Delayed {
	private final static Logger log = LoggerFactory.getLogger(TaskDelayedQueue.class);
	private static DelayQueue<TaskDelayedQueue> delayQueue = new DelayQueue<TaskDelayedQueue>();
	private long time;
	private DelayedService service;
	private int currentCount;// 当前重试次数
	private int maxRetryCount = 5;// 最大重试次数
	private boolean retryWhenError;// 是否错误重试
	private JSONObject obj;// 参数

	static {
		log.info("启动延时队列消费定时任务");
		GlobalTimer.INSTANCE.name("ella-delayed-timer").scheduleNow(new Runnable() {
			@Override
			public void run() {
				// This is null when the queue is empty or when no task's delay has expired yet,
				// because DelayQueue.poll only returns expired elements.
				TaskDelayedQueue task = TaskDelayedQueue.get();
				// 队列中没有到期的任务
				if (null == task) {
					return;
				}
				DelayedService service = task.getService();
				JSONObject obj = task.getObj();
				try {
					if (null != task) {						
						log.info("队列等待任务：{}个",delayQueue.size());
						if (null != service) {
							service.excute(obj);
						}
					}
				} catch (Exception e) { // 重试机制
					int count = task.getCurrentCount();
					boolean retryWhenError = task.isRetryWhenError();
					int maxRetryCount = task.getMaxRetryCount();
					// With the default maxRetryCount of 5, a task that always fails runs excute at
					// counts 0 through 5, so six times, before excuteError is called.
					if (!retryWhenError || count >= maxRetryCount) {
						// 不再抛出：定时任务抛出异常后不会再被调度，之后的延时任务将永远不被消费
						service.excuteError(obj);
						log.error("延时任务消费异常，已重试【" + maxRetryCount + "】次", e);
						return;
					}
					task.setCurrentCount(++count);
					log.info("延时任务消费异常，等待重试：{}", count);
					// The due time is not changed, so the re-queued task is already expired and
					// can be taken again on the next run.
					add(task);
				}
			}
		}, 5, TimeUnit.SECONDS);
		log.info("延时队列消费定时任务启动完成，每5秒从队列中获取要执行的任务！");
	}

	/**
	 * @param service 任务的代理类
	 * @param obj 任务参数
	 * @param retryWhenError 执行异常是否重试
	 * @param time　延时多长时间执行
	 * @param unit 延时时间的单位
	 */
	public TaskDelayedQueue(DelayedService service, JSONObject obj, boolean retryWhenError, long time,
			TimeUnit unit) {
		// This is an absolute due time, so a delay of 3 SECONDS gives now plus 3000 milliseconds,
		// and a delay of zero or less means the task is due at once.
		this.time = System.currentTimeMillis() + (time > 0 ? unit.toMillis(time) : 0);
		this.service = service;
		this.obj = obj;
		this.retryWhenError = retryWhenError;
	} //end of constructor

	public int compareTo(Delayed o) {
		TaskDelayedQueue t = (TaskDelayedQueue) o;
		// This never returns 0, so a task with an equal time sorts before the other one.
		long diff = this.time - t.time;
		if (diff <= 0) {
			return -1;
		} else {
			return 1;
		}
	}

	public long getDelay(TimeUnit unit) {
		return unit.convert(this.time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	public static void add(DelayedService service, JSONObject obj, boolean retryWhenError, long time, TimeUnit unit) {
		add(new TaskDelayedQueue(service, obj, retryWhenError, time, unit));
	}

	public static void add(TaskDelayedQueue task) {
		delayQueue.put(task);
	}

	public static TaskDelayedQueue get() {
		if (delayQueue.size() > 0) {
			return delayQueue.poll();
		}
		return null;
	}

}
