/*
 * Plain unit tests, with no Spring context, for the static helpers: the expiring cache and its
 * sweep task, named queues, the global timer, tree building, readable durations and Result. Cache
 * entries and queues are static and last for the whole run, so the keys and queue names here
 * differ from those in other tests. The timing checks allow margins around their sleeps.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.garraro.cache.CacheUtils;
import cn.garraro.exception.EllaException;
import cn.garraro.thread.queue.QueueUtil;
import cn.garraro.timer.GlobalTimer;
import cn.garraro.util.ReadableUtil;
import cn.garraro.util.TreeUtils;
import cn.garraro.vo.Result;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNode;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

    @Test
    void cacheExpiresLoadsAndRemovesByKeyPart() throws Exception {
        // A 50 ms lifetime followed by an 80 ms sleep, so hasKey and get must both treat the entry
        // as gone.
        CacheUtils.set("short", "v", 50);
        assertThat(CacheUtils.<String>get("short")).isEqualTo("v");
        Thread.sleep(80);
        assertThat(CacheUtils.hasKey("short")).isFalse();
        assertThat(CacheUtils.<String>get("short")).isNull();

        // On a miss, the supplier's value is stored for one minute and returned, so the plain get
        // right after finds it.
        assertThat(CacheUtils.get("loaded", () -> "value", 1, TimeUnit.MINUTES)).isEqualTo("value");
        assertThat(CacheUtils.<String>get("loaded")).isEqualTo("value");

        CacheUtils.set("OrderMapper:1", 1);
        CacheUtils.set("UserMapper:1", 2);
        // The call removes OrderMapper:1 but must leave UserMapper:1 in place.
        CacheUtils.removeAllByKeyLike("OrderMapper", "test");
        assertThat(CacheUtils.hasKey("OrderMapper:1")).isFalse();
        assertThat(CacheUtils.hasKey("UserMapper:1")).isTrue();
    }

    @Test
    void cacheSweepSkipsAKeyRemovedWhileItRuns() throws Exception {
        // Builds the private sweep task by reflection so it can run on a map the test controls.
        Constructor<?> sweep = Class.forName("cn.garraro.cache.CacheUtils$ClearTimerTask").getDeclaredConstructor(Map.class);
        sweep.setAccessible(true);
        // A map whose get removes the key and returns null stands for a key removed between the
        // sweep listing keys and reading a value. The sweep must skip that key without failing,
        // and the map ends empty.
        Map<String, Object> removedOnRead = new ConcurrentHashMap<String, Object>() {
            @Override
            public Object get(Object key) {
                remove(key);
                return null;
            }
        };
        removedOnRead.put("gone", "v");
        ((Runnable) sweep.newInstance(removedOnRead)).run();
        assertThat(removedOnRead).isEmpty();
    }

    @Test
    void queueUtilKeepsFirstInOrderPerName() {
        // Each name has its own first-in-first-out queue: q-a holds 1, 2, 3 and q-b holds only 9.
        QueueUtil.setDataList("q-a", Arrays.asList(1, 2));
        QueueUtil.setData("q-b", 9);
        QueueUtil.setData("q-a", 3);
        assertThat(QueueUtil.<Integer>getFirstData("q-a")).isEqualTo(1);
        assertThat(QueueUtil.<Integer>getFirstData("q-a")).isEqualTo(2);
        assertThat(QueueUtil.<Integer>getFirstData("q-b")).isEqualTo(9);
        // The two reads removed 1 and 2, leaving only 3.
        assertThat(QueueUtil.getQueueSize("q-a")).isEqualTo(1);
    }

    @Test
    void scheduleNowRunsAtOnceThenAtItsPeriod() throws Exception {
        List<Long> runs = new CopyOnWriteArrayList<>();
        long start = System.currentTimeMillis();
        // scheduleNow runs the task at once and then every 300 ms. In 450 ms that gives runs near
        // 0 and near 300, with margins for scheduling delay.
        ScheduledFuture<?> future = GlobalTimer.INSTANCE.scheduleNow(() -> runs.add(System.currentTimeMillis()), 300);
        Thread.sleep(450);
        // cancel(false) stops later runs without interrupting a run in progress.
        future.cancel(false);
        assertThat(runs).hasSize(2);
        assertThat(runs.get(0) - start).isLessThan(150);
        assertThat(runs.get(1) - runs.get(0)).isBetween(250L, 400L);
    }

    /**
     * Element type passed to TreeUtils.build. buildTreeNode gives each element's id, parent id, a
     * label and weight 0.
     */
    public static class Node {

        private final String id;

        private final String parentId;

        Node(String id, String parentId) {
            this.id = id;
            this.parentId = parentId;
        }

        public TreeNode<String> buildTreeNode() {
            return new TreeNode<>(id, parentId, "node " + id, 0);
        }
    }

    @Test
    void treeUtilsNestsNodesUnderTopId() {
        // Node 1 has parent 0, the top id, so it is the only root. Nodes 2 and 3 point at 1 and
        // become its children.
        List<Tree<String>> trees = TreeUtils.build(Arrays.asList(new Node("1", "0"), new Node("2", "1"), new Node("3", "1")), Node.class, "0");
        assertThat(trees).hasSize(1);
        assertThat(trees.get(0).getId()).isEqualTo("1");
        assertThat(trees.get(0).getChildren()).extracting(Tree::getId).containsExactlyInAnyOrder("2", "3");
        // An empty list is refused with EllaException rather than giving an empty tree.
        assertThatThrownBy(() -> TreeUtils.build(Collections.<Node>emptyList(), Node.class, "0")).isInstanceOf(EllaException.class);
    }

    @Test
    void readableTimeAndResultRules() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, that is 1 day, 1 hour, 1 minute and 1
        // second, with a space after each unit.
        assertThat(ReadableUtil.milliSecond(90061000L)).isEqualTo("1 天 1 小时 1 分钟 1 秒 ");

        // With a blank second argument, the code is still 200 and desc stays success.
        Result<String> ok = Result.success("data", " ");
        assertThat(ok.isSuccess()).isTrue();
        assertThat(ok.getCode()).isEqualTo(200);
        assertThat(ok.getDesc()).isEqualTo("success");
        // fail defaults to code 500, and a code passed in replaces it.
        Result<String> failed = Result.fail("broken");
        assertThat(failed.isSuccess()).isFalse();
        assertThat(failed.getCode()).isEqualTo(500);
        assertThat(Result.<String>fail("gone", 404).getCode()).isEqualTo(404);
        // A failed Result gives an empty optional even when built with a second value.
        assertThat(Result.fail("bad", "payload").optional()).isEmpty();
        // An int second argument to success sets the code, 201 here.
        assertThat(Result.success(Optional.empty(), 201).getCode()).isEqualTo(201);
    }
}
