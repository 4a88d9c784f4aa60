/*
 * Spring Boot integration tests of the CRUD base layer through TestUserService, TestUserController
 * and CachedUserMapper. clean runs deleteAll first, so each test starts from an empty table. Most
 * tests seed the same rows through fiveRows: names a, b, b, c, c with ages 1 to 5. The tests cover
 * the insert paths, column lookups and their argument checks, updates, aggregates, paging, the
 * controller's save and update flow with an UpdateEntityRequest subclass, and the mapper-level
 * MyBatis cache.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.garraro.cache.CacheUtils;
import cn.garraro.exception.EllaException;
import cn.garraro.mp.base.request.UpdateEntityRequest;
import cn.garraro.util.HitCache;
import cn.garraro.vo.PageParam;
import cn.garraro.vo.PageResponse;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CrudBaseTest {

    @Autowired
    private TestUserService service;

    @Autowired
    private TestUserController controller;

    @Autowired
    private CachedUserMapper cachedMapper;

    @BeforeEach
    void clean() {
        service.deleteAll();
    }

    /**
     * Uses all three insert paths: create, insertBatch (returns true) and insertBatch2 (returns a
     * row count). Rows come back in insertion order, so index 0 has age 1 and index 4 has age 5.
     */
    private List<TestUser> fiveRows() {
        TestUser one = TestUser.of("a", 1);
        service.create(one);
        List<TestUser> batch = Arrays.asList(TestUser.of("b", 2), TestUser.of("b", 3));
        assertThat(service.insertBatch(batch)).isTrue();
        List<TestUser> batch2 = Arrays.asList(TestUser.of("c", 4), TestUser.of("c", 5));
        assertThat(service.insertBatch2(batch2)).isEqualTo(2);
        return Arrays.asList(one, batch.get(0), batch.get(1), batch2.get(0), batch2.get(1));
    }

    @Test
    void createAndBatchInsertsAssignIdsAndCountRows() {
        List<TestUser> rows = fiveRows();
        assertThat(rows).allMatch(user -> user.getId() != null);
        assertThat(service.selectCount(null)).isEqualTo(5);
        // Ids are strings and are converted to Long for selectByIds.
        assertThat(service.selectByIds(Arrays.asList(Long.valueOf(rows.get(0).getId()), Long.valueOf(rows.get(4).getId()))))
                .extracting(TestUser::getAge).containsExactlyInAnyOrder(1, 5);
        assertThat(service.deleteAll()).isEqualTo(5);
        assertThat(service.selectAll()).isEmpty();
    }

    @Test
    void selectByColumnsFollowsTheFirstRowFlag() {
        fiveRows();
        String[] columns = {"name"};
        // Columns and values pair by position: name b with age 3 matches one row.
        assertThat(service.selectListByColumns(new String[] {"name", "age"}, new Object[] {"b", 3})).hasSize(1);
        assertThat(service.selectOneByColumns(columns, new Object[] {"a"}, false).getAge()).isEqualTo(1);
        // Two rows are named b: with the flag true one of them is returned, with false
        // EllaException is thrown, and a name with no match gives null.
        assertThat(service.selectOneByColumns(columns, new Object[] {"b"}, true).getName()).isEqualTo("b");
        assertThatThrownBy(() -> service.selectOneByColumns(columns, new Object[] {"b"}, false)).isInstanceOf(EllaException.class);
        assertThat(service.selectOneByColumns(columns, new Object[] {"z"}, false)).isNull();
        Map<String, Object> byName = new HashMap<>();
        byName.put("name", "b");
        assertThat(service.selectListByColumnMap(byName)).hasSize(2);
        // A second call with the same map returns the same two rows.
        assertThat(service.selectListByColumnMap(byName)).hasSize(2);
        // Two columns with one value is rejected with EllaException.
        assertThatThrownBy(() -> service.deleteByColumns(new String[] {"name", "age"}, new Object[] {"b"}))
                .isInstanceOf(EllaException.class);
    }

    @Test
    void updateSumExtremesExistAndPages() {
        fiveRows();
        assertThat(service.updateByCondition(TestUser.of("z", null), new UpdateWrapper<TestUser>().eq("name", "c"))).isEqualTo(2);
        assertThat(service.selectListByOneColumn("name", "z")).hasSize(2);
        // Ages above 2 are 3, 4 and 5, so the sum is 12.
        assertThat(service.sumByColumnAs(new QueryWrapper<TestUser>().gt("age", 2), "age", "age").intValue()).isEqualTo(12);
        assertThat(service.selectMaxOne("age").getAge()).isEqualTo(5);
        assertThat(service.selectMinOne("age").getAge()).isEqualTo(1);
        assertThat(service.exist(new QueryWrapper<TestUser>().eq("name", "a"))).isTrue();
        assertThat(service.exist(new QueryWrapper<TestUser>().eq("name", "x"))).isFalse();

        // Page 2 of size 2 sorted by age ascending splits 1,2 | 3,4 | 5, which gives records 3 and
        // 4, total 5 and 3 pages.
        PageResponse<TestUser> page = service.selectPageByCondition(new PageParam(2, 2, "age").buildPage(), Wrappers.emptyWrapper());
        assertThat(page.getRecords()).extracting(TestUser::getAge).containsExactly(3, 4);
        assertThat(page.getTotal()).isEqualTo(5);
        assertThat(page.getPages()).isEqualTo(3);
    }

    @Test
    void controllerInsertsOrUpdatesAndChecksUpdateRequests() {
        TestUser user = TestUser.of("preset", 1);
        user.setId("42");
        // The first save with preset id 42 inserts; the second save with the same id updates,
        // leaving one row with age 2.
        assertThat(controller.save(user)).isTrue();
        user.setAge(2);
        assertThat(controller.save(user)).isTrue();
        assertThat(service.selectById("42").getAge()).isEqualTo(2);
        assertThat(service.selectCount(null)).isEqualTo(1);

        // A null id and an id with no row both throw EllaException; an existing id updates one
        // row.
        assertThatThrownBy(() -> controller.update(new RenameRequest(null, "x"))).isInstanceOf(EllaException.class);
        assertThatThrownBy(() -> controller.update(new RenameRequest("43", "x"))).isInstanceOf(EllaException.class);
        assertThat(controller.update(new RenameRequest("42", "renamed"))).isEqualTo(1);
        TestUser renamed = service.selectById("42");
        assertThat(renamed.getName()).isEqualTo("renamed");
        // Age stays 2 because doBuild changes only the name on orgin.
        assertThat(renamed.getAge()).isEqualTo(2);
    }

    @Test
    void mapperNamingMybatisCacheAnswersFromCacheUntilAnInsert() {
        cachedMapper.insert(TestUser.of("x", 1));
        // Clearing the flag first makes the first select report a miss and the repeat report a
        // hit.
        HitCache.getInstance().clear();
        assertThat(cachedMapper.selectList(null)).hasSize(1);
        assertThat(HitCache.getInstance().get()).isFalse();
        assertThat(cachedMapper.selectList(null)).hasSize(1);
        assertThat(HitCache.getInstance().get()).isTrue();
        String cached = CacheUtils.get().keySet().stream().filter(key -> key.contains("CachedUserMapper")).findFirst().get();
        // test application.properties: ella.mybatis.plus.cache-live-time=60000-90000
        assertThat(CacheUtils.getTtl(cached)).isBetween(50000L, 90000L);

        // An unrelated key with its own TTL, which shows that the insert below clears only this
        // mapper's entries.
        CacheUtils.set("app-token", "secret", 1, TimeUnit.HOURS);
        cachedMapper.insert(TestUser.of("y", 2));
        assertThat(CacheUtils.get().keySet()).noneMatch(key -> key.contains("CachedUserMapper"));
        assertThat(CacheUtils.<String>get("app-token")).isEqualTo("secret");
        // With its entries gone, the select reaches the database and sees both rows.
        assertThat(cachedMapper.selectList(null)).hasSize(2);
    }

    /**
     * Update request whose doBuild renames the orgin entity and which reports no operator.
     */
    static class RenameRequest extends UpdateEntityRequest<String, TestUser> {

        private final String name;

        RenameRequest(String id, String name) {
            setId(id);
            this.name = name;
        }

        @Override
        protected TestUser doBuild() {
            orgin.setName(name);
            return orgin;
        }

        @Override
        public Long operationBy() {
            return null;
        }
    }
}
