/*
 * Checks the thread pool utilities: pools built and registered by name, run-time changes to sizes
 * and queue capacity, rejection counting, saving pool parameters to a file and reading them back,
 * the slow-task warning, @EllaAsync, and the HTTP admin endpoints and page. Pools stay in a
 * registry by name for the whole run, so each test uses its own pool names and never meets another
 * test's pool. parameter gives a one-thread builder that tests adjust before calling build.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import cn.garraro.config.EllaThreadPoolProperties;
import cn.garraro.exception.EllaException;
import cn.garraro.thread.PoolState;
import cn.garraro.thread.ThreadParameter;
import cn.garraro.thread.ThreadPoolAdmin;
import cn.garraro.thread.ThreadUtils;
import cn.garraro.thread.emuns.RejectedEnum;
import cn.garraro.thread.emuns.WorkQueueEnum;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.thread.queue.QueueUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ThreadPoolTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private TestBeans.AsyncWorker asyncWorker;

    /**
     * One core thread, one max thread and abort policy, so a pool from this builder runs one task
     * and queues up to queueSize more before it rejects.
     */
    private static ThreadParameter.ThreadParameterBuilder parameter(String name, WorkQueueEnum queue, int queueSize) {
        return ThreadParameter.builder().poolName(name).corePoolSize(1).maxPoolSize(1).keepAliveTime(30L)
                .timeUnit(TimeUnit.SECONDS).daemon(false).rejectedEnum(RejectedEnum.AbortPolicy).workQueueEnum(queue)
                .workQueueSize(queueSize);
    }

    @Test
    void poolsAreBuiltOncePerNameAndRunTasks() throws Exception {
        // Building twice with one name gives the same pool rather than a second one.
        assertThat(ThreadUtils.build("t-named")).isSameAs(ThreadUtils.build("t-named"));
        assertThat(ThreadUtils.execAsync(() -> 42, "t-named").get()).isEqualTo(42);
        EllaThreadPoolExecutor sized = ThreadUtils.build("t-sized", 3);
        assertThat(sized.getCorePoolSize()).isEqualTo(3);
        assertThat(sized.getMaximumPoolSize()).isEqualTo(3);
        // A second build by name returns the existing pool even when a different size is asked
        // for.
        assertThat(ThreadUtils.build("t-sized", 5)).isSameAs(sized);

        // Fifty rounds, each with a new name and 16 callers released together by the latch, so
        // buildSingle runs concurrently. Every caller must get the pool the registry holds,
        // meaning one pool is handed out per name.
        for (int round = 0; round < 50; round++) {
            String name = "t-single-" + round;
            CountDownLatch go = new CountDownLatch(1);
            List<Future<EllaThreadPoolExecutor>> singles = new ArrayList<>();
            for (int t = 0; t < 16; t++) {
                // t-callers has 16 threads so that all 16 callers wait on the latch at once. With
                // fewer threads, some calls would run later instead of at the same time.
                singles.add(ThreadUtils.build("t-callers", 16).submit(() -> {
                    go.await();
                    return ThreadUtils.buildSingle(name);
                }));
            }
            go.countDown();
            for (Future<EllaThreadPoolExecutor> single : singles) {
                assertThat(single.get()).isSameAs(ThreadPoolAdmin.get(name));
            }
        }
    }

    @Test
    void workQueueSizeChangesOnlyOnResizeableQueues() {
        EllaThreadPoolExecutor pool = ThreadUtils.build("t-resize", 2);
        // The pool built by name with a size has a queue that can be resized, here to 5, and
        // PoolState reports the new size.
        ThreadUtils.changeWorkQueueSize("t-resize", 5);
        assertThat(PoolState.get(pool).getQueueAllSize()).isEqualTo(5);

        // A synchronous queue cannot be resized, so the change is refused with EllaException.
        // Shutting down a name that was never built is refused the same way.
        ThreadUtils.build(parameter("t-sync", WorkQueueEnum.SynchronousQuene, 1).build());
        assertThatThrownBy(() -> ThreadUtils.changeWorkQueueSize("t-sync", 5)).isInstanceOf(EllaException.class);
        assertThatThrownBy(() -> ThreadUtils.shutdown("t-unknown")).isInstanceOf(EllaException.class);
    }

    @Test
    void taskRejectedUnderAbortPolicyCountsInPoolState() throws Exception {
        // One thread and a queue of 1 hold two tasks: the first runs and blocks on the latch, the
        // second waits in the queue, and any further task is rejected.
        EllaThreadPoolExecutor pool = ThreadUtils.build(parameter("t-reject", WorkQueueEnum.ResizeableLinkedBlockingQueue, 1).build());
        CountDownLatch latch = new CountDownLatch(1);
        Runnable blocked = () -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        pool.execute(blocked);
        pool.execute(blocked);
        assertThatThrownBy(() -> pool.execute(blocked)).isInstanceOf(RejectedExecutionException.class);
        // submit is rejected like execute, and both count, giving 2 rejections.
        assertThatThrownBy(() -> pool.submit(() -> 1)).isInstanceOf(RejectedExecutionException.class);
        // Releases the blocked tasks so the pool's thread is not left waiting after the test.
        latch.countDown();
        assertThat(PoolState.get(pool).getRejectCount()).isEqualTo(2);
    }

    @Test
    void changeRaisesCoreAndMaxTogether() {
        EllaThreadPoolExecutor pool = ThreadUtils.build("t-raise", 3);
        // Core 5 is above the old max of 3, so the change has to raise max as well for both values
        // to hold. A builder with only the name, core and max set is enough.
        ThreadUtils.change(ThreadParameter.builder().poolName("t-raise").corePoolSize(5).maxPoolSize(6).build());
        assertThat(pool.getCorePoolSize()).isEqualTo(5);
        assertThat(pool.getMaximumPoolSize()).isEqualTo(6);
    }

    @Test
    void queueSharedByThreadsLosesNothing() throws Exception {
        // Eight threads each put 20000 values on one named queue, 160000 in all. Draining the
        // queue afterwards must count every one, so concurrent setData loses none.
        EllaThreadPoolExecutor pool = ThreadUtils.build("t-queue", 8);
        List<Future<?>> writers = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            writers.add(pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    QueueUtil.setData("t-shared", i);
                }
            }));
        }
        for (Future<?> writer : writers) {
            writer.get();
        }
        int count = 0;
        // getFirstData removes the head, and null marks the queue as empty.
        while (QueueUtil.getFirstData("t-shared") != null) {
            count++;
        }
        assertThat(count).isEqualTo(160000);
    }

    @Test
    void savedParametersAreReadBackOnlyWhenEnabled() {
        // Queue size 7, core 4 and max 6 are the values read back later.
        ThreadParameter saved = parameter("t-file", WorkQueueEnum.LinkedBlockingQuene, 7).corePoolSize(4).maxPoolSize(6).build();
        saved.save2File();
        EllaThreadPoolProperties properties = EllaThreadPoolProperties.getP();
        // While reading is disabled, the saved parameters are not returned.
        assertThat(ThreadParameter.readFromFile("t-file")).isNull();
        properties.setEnableReadFromFile(true);
        try {
            ThreadParameter read = ThreadParameter.readFromFile("t-file");
            assertThat(read).usingRecursiveComparison().isEqualTo(saved);
            // With reading enabled, build by name takes core 4 and queue capacity 7 from the file.
            EllaThreadPoolExecutor rebuilt = ThreadUtils.build("t-file");
            assertThat(rebuilt.getCorePoolSize()).isEqualTo(4);
            assertThat(rebuilt.getQueue().remainingCapacity()).isEqualTo(7);

            // Changing core size at run time is written back to the file. A pool built from the
            // file next then starts with core 2 and keeps max 6.
            ThreadUtils.changeCorePoolSize("t-file", 2);
            saved.setCorePoolSize(2);
            ThreadParameter changed = ThreadParameter.readFromFile("t-file");
            assertThat(changed).usingRecursiveComparison().isEqualTo(saved);
            EllaThreadPoolExecutor nextStart = changed.buildThreadPoolExecutor();
            assertThat(nextStart.getCorePoolSize()).isEqualTo(2);
            assertThat(nextStart.getMaximumPoolSize()).isEqualTo(6);
            // Shut down so its threads do not remain after the test.
            nextStart.shutdown();
        } finally {
            // The properties object comes from a static getter and is shared, so the flag is put
            // back even if an assertion fails.
            properties.setEnableReadFromFile(false);
        }
    }

    @Test
    void taskOverTheTimeoutWritesAWarning(CapturedOutput output) throws Exception {
        // The task sleeps 400 ms, long enough to draw the 任务执行时间过长 warning. The warning may be
        // written after get returns, so the test polls the captured output for up to 5 seconds.
        ThreadUtils.execAsync(() -> ThreadUtils.sleep(400), "t-slow").get();
        await().atMost(Duration.ofSeconds(5)).until(() -> output.getOut().contains("任务执行时间过长"));
    }

    @Test
    void ellaAsyncRunsOnTheAsyncPool() throws Exception {
        // The thread name prefix shows that the call ran on the test-asynTask pool, not on the
        // caller's thread.
        assertThat(asyncWorker.threadName().get(5, TimeUnit.SECONDS)).startsWith("test-asynTask-");
    }

    @Test
    void adminEndpointsAndPage() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        EllaThreadPoolExecutor pool = ThreadUtils.build("t-http");
        // count must equal the registry's size at that moment, and list must include the pool just
        // built.
        mvc.perform(get("/ella/thread/count")).andExpect(jsonPath("$.data").value(ThreadPoolAdmin.poolCount()));
        mvc.perform(get("/ella/thread/list")).andExpect(jsonPath("$.data[*].poolName", Matchers.hasItem("t-http")));
        // Changing core size over HTTP returns the new settings, with 核心线程数 at 3, and changes the
        // live pool.
        mvc.perform(get("/ella/thread/changeCorePoolSize").param("poolName", "t-http").param("corePoolSize", "3"))
                .andExpect(jsonPath("$.data['核心线程数']").value("3"));
        assertThat(pool.getCorePoolSize()).isEqualTo(3);
        // An unknown pool name comes back as code 4001 in the response body.
        mvc.perform(get("/ella/thread/getOne").param("poolName", "t-none")).andExpect(jsonPath("$.code").value(4001));
        // The admin page renders the thread view with an empty basePath, and its HTML calls the
        // list endpoint.
        mvc.perform(get("/threadAdmin")).andExpect(view().name("thread")).andExpect(model().attribute("basePath", ""))
                .andExpect(content().string(Matchers.containsString("/ella/thread/list")));
    }
}
