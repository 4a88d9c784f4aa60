/*
 * Boots the test host's Spring context and checks four library features from outside: the async
 * executor bean and its registration, page parameter defaults and sorting as they reach the
 * database, column names taken from getter references, and the resizable queue's capacity limit.
 * The paging test writes twelve rows through the autowired service, so it needs the test database.
 * The other tests need only the context or nothing at all.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;

import cn.garraro.config.EllaThreadPoolProperties;
import cn.garraro.thread.ThreadPoolAdmin;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.thread.queue.ResizeableLinkedBlockingQueue;
import cn.garraro.util.ColumnUtil;
import cn.garraro.util.FieldUtil;
import cn.garraro.vo.PageParam;
import cn.garraro.vo.PageResponse;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class LibraryStartTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestUserService service;

    @Test
    void ellaTaskExecutorIsRegisteredUnderTheConfiguredName() {
        // The bean name must match the configured executor name. ThreadPoolAdmin must hand back
        // the same instance under the pool name test-asynTask, so the context and the registry
        // hold one executor, not two.
        Object executor = context.getBean("ellaTaskExecutor");
        assertThat(executor).isInstanceOf(EllaThreadPoolExecutor.class);
        assertThat(ThreadPoolAdmin.get("test-asynTask")).isSameAs(executor);
        // Reads the private field threadPoolProperties by reflection to check that the executor
        // holds the context's own properties bean.
        assertThat(FieldUtil.getPropertyValue(executor, "threadPoolProperties")).isSameAs(context.getBean(EllaThreadPoolProperties.class));
    }

    @Test
    void pageParamRulesAndSortReachTheSql() {
        // Empties the table first so the total of 12 counts only the rows made here.
        service.deleteAll();
        for (int i = 1; i <= 12; i++) {
            service.create(TestUser.of("u" + i, i));
        }
        // Page 0 and size -5 are out of range and are expected to fall back to page 1 and size 10.
        // The leading minus in -age asks for descending order, so with ages 1 to 12 the first page
        // holds 12 down to 3.
        PageResponse<TestUser> page = service.selectPageByCondition(new PageParam(0, -5, "-age").buildPage(), Wrappers.emptyWrapper());
        assertThat(page.getPageNo()).isEqualTo(1);
        assertThat(page.getPageSize()).isEqualTo(10);
        assertThat(page.getTotal()).isEqualTo(12);
        assertThat(page.getRecords()).extracting(TestUser::getAge).startsWith(12, 11).hasSize(10);
        // Null page and size take the same defaults. Plain age sorts ascending, so the page starts
        // 1, 2.
        page = service.selectPageByCondition(new PageParam(null, null, "age").buildPage(), Wrappers.emptyWrapper());
        assertThat(page.getRecords()).extracting(TestUser::getAge).startsWith(1, 2);
    }

    @Test
    @SuppressWarnings("unchecked")
    void columnUtilGivesTheMappedColumns() {
        // The getter maps to the column given in @TableField, created_at, not to a name built from
        // the field.
        assertThat(ColumnUtil.getName(TestUser::getCreateTime)).isEqualTo("created_at");
        List<SFunction<TestUser, ?>> getters = Arrays.asList(TestUser::getName, TestUser::getId);
        // The names come back in the order the getters were given.
        assertThat(ColumnUtil.getNames(getters.toArray(new SFunction[0]))).containsExactly("name", "id");
    }

    @Test
    void resizeableQueueRefusesAtCapacityUntilRaised() {
        // With capacity 1, the first offer fills the queue and the second is refused without
        // blocking.
        ResizeableLinkedBlockingQueue<Integer> queue = new ResizeableLinkedBlockingQueue<>(1);
        assertThat(queue.offer(1)).isTrue();
        assertThat(queue.offer(2)).isFalse();
        // Raising capacity to 2 with one element inside leaves 1 free slot. The refused element
        // now fits, and the first element in is still the first out.
        queue.setCapacity(2);
        assertThat(queue.remainingCapacity()).isEqualTo(1);
        assertThat(queue.offer(2)).isTrue();
        assertThat(queue.poll()).isEqualTo(1);
    }
}
