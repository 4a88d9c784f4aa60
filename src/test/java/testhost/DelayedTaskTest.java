/*
 * Tests TaskDelayedQueue with a recording DelayedService. They check that a task runs only after
 * its delay and that failing tasks end in excuteError after their allowed runs. They also check
 * that the consumer keeps taking tasks after failures.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import cn.garraro.delayed.DelayedService;
import cn.garraro.delayed.TaskDelayedQueue;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The consumer takes one due task every 5 seconds, so these tests wait in steps of that period.
 */
class DelayedTaskTest {

    private static final Duration WAIT = Duration.ofSeconds(30);

    /**
     * Records each excute time and each excuteError payload in thread-safe lists, since the
     * consumer thread writes them while the test thread polls. With fail set, every excute throws.
     */
    static class Recording implements DelayedService {

        final List<Long> runs = new CopyOnWriteArrayList<>();

        final List<JSONObject> errors = new CopyOnWriteArrayList<>();

        private final boolean fail;

        Recording(boolean fail) {
            this.fail = fail;
        }

        @Override
        public void excute(JSONObject obj) {
            runs.add(System.currentTimeMillis());
            if (fail) {
                throw new IllegalStateException("task failed");
            }
        }

        @Override
        public void excuteError(JSONObject obj) {
            errors.add(obj);
        }
    }

    @Test
    void taskRunsOnceAfterItsDelay() {
        Recording service = new Recording(false);
        long added = System.currentTimeMillis();
        TaskDelayedQueue.add(service, new JSONObject(), false, 1, TimeUnit.SECONDS);
        await().atMost(WAIT).until(() -> !service.runs.isEmpty());
        assertThat(service.runs.get(0) - added).isGreaterThanOrEqualTo(1000);
        assertThat(service.runs).hasSize(1);
        // A newly built 10-second task reports 9 or 10 whole seconds left, which allows for
        // elapsed time and truncation.
        assertThat(new TaskDelayedQueue(service, new JSONObject(), false, 10, TimeUnit.SECONDS).getDelay(TimeUnit.SECONDS))
                .isBetween(9L, 10L);
    }

    @Test
    void failingTasksEndInExcuteErrorAndLaterTasksStillRun() {
        Recording retried = new Recording(true);
        TaskDelayedQueue task = new TaskDelayedQueue(retried, new JSONObject(), true, 0, TimeUnit.SECONDS);
        // With true and a max retry count of 1, the task runs twice (the first run plus one retry)
        // before excuteError; the task added with false runs once.
        task.setMaxRetryCount(1);
        TaskDelayedQueue.add(task);
        Recording once = new Recording(true);
        TaskDelayedQueue.add(once, new JSONObject(), false, 0, TimeUnit.SECONDS);

        // Double the wait, since the retry needs extra consumer periods.
        await().atMost(WAIT.multipliedBy(2)).until(() -> retried.errors.size() == 1 && once.errors.size() == 1);
        assertThat(retried.runs).hasSize(2);
        assertThat(once.runs).hasSize(1);

        Recording later = new Recording(false);
        // A task added after two failures still runs, so exceptions from excute do not stop the
        // consumer.
        TaskDelayedQueue.add(later, new JSONObject(), false, 0, TimeUnit.SECONDS);
        await().atMost(WAIT).until(() -> later.runs.size() == 1);
    }
}
