/*
 * Checks table slicing against the test database. Inserts through the mapper land in a table named
 * from the base table and a date, each new table copies the base table's columns, and reads follow
 * the same name. TableNameUtil sets the date used for the name and NoRollUtil switches back to the
 * base table; both are cleared after each test. The strategies are also called directly, for the
 * names they give and for creating a table without holding connections.
 */
package testhost;

import static org.assertj.core.api.Assertions.assertThat;

import cn.garraro.mp.NoRollUtil;
import cn.garraro.mp.SlicingTableNameHandler;
import cn.garraro.mp.TableNameUtil;
import cn.garraro.mp.slicingStrategy.ByDayStrategy;
import cn.garraro.mp.slicingStrategy.Strategy;
import cn.garraro.mp.util.RuleUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ReflectUtil;

import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class TableSlicingTest {

    @Autowired
    private SliceLogMapper mapper;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private DataSource dataSource;

    @AfterEach
    void clear() {
        TableNameUtil.getInstance().clear();
        NoRollUtil.getInstance().clear();
    }

    /**
     * The id is read back from the entity after insert, so the mapper is expected to fill it in.
     */
    private SliceLog insert(String content) {
        SliceLog log = new SliceLog();
        log.setContent(content);
        mapper.insert(log);
        return log;
    }

    /**
     * Lists column names in declared order, so comparing two tables' lists checks both the names
     * and their order.
     */
    private List<String> columns(String table) {
        return jdbc.queryForList("select column_name from information_schema.columns where table_schema = database()"
                + " and table_name = ? order by ordinal_position", String.class, table);
    }

    @Test
    void insertLandsInThisMonthsTableCreatedLikeTheBase() {
        // With no date set, the table name is expected to carry the current time formatted as
        // yyyyMM.
        String table = "slice_log_" + new SimpleDateFormat("yyyyMM").format(new Date());
        SliceLog log = insert("now");
        assertThat(jdbc.queryForObject("select content from " + table + " where id = ?", String.class, log.getId())).isEqualTo("now");
        // The new table has the same columns, in the same order, as slice_log.
        assertThat(columns(table)).isEqualTo(columns("slice_log"));
        // selectById finds the row with no date set, so reads go to this month's table as well.
        assertThat(mapper.selectById(log.getId())).isNotNull();
    }

    @Test
    void tableNameUtilPicksTheMonthAndNoRollKeepsTheBase() {
        // A fixed date sends both the insert and the read to slice_log_202001. After clear, the
        // same id is looked up in this month's table and is not found.
        TableNameUtil.getInstance().set(DateUtil.parseDate("2020-01-15"));
        String id = insert("january").getId();
        assertThat(mapper.selectById(id).getContent()).isEqualTo("january");
        TableNameUtil.getInstance().clear();
        assertThat(mapper.selectById(id)).isNull();

        String baseId = IdUtil.getSnowflakeNextIdStr();
        // Written with plain JDBC straight into slice_log, which the mapper passes over while it
        // routes to the month table. Setting NoRollUtil to true makes the mapper read the base
        // table.
        jdbc.update("insert into slice_log (id, content) values (?, ?)", baseId, "base");
        assertThat(mapper.selectById(baseId)).isNull();
        NoRollUtil.getInstance().set(true);
        assertThat(mapper.selectById(baseId).getContent()).isEqualTo("base");
    }

    @Test
    void strategiesNameTablesForOneDate() {
        // One fixed date, 2024-03-05 07:30, traced through each rule: the name is the base, an
        // underscore and the date cut to year, month, day or hour.
        TableNameUtil.getInstance().set(DateUtil.parse("2024-03-05 07:30:00"));
        assertThat(name("YEAR")).isEqualTo("t_2024");
        assertThat(name("MOUTH")).isEqualTo("t_202403");
        assertThat(name("DAY")).isEqualTo("t_20240305");
        assertThat(name("HOUR")).isEqualTo("t_2024030507");
    }

    private String name(String rule) {
        // RuleUtil maps a rule key to a strategy class, which is instantiated here by reflection.
        Strategy strategy = ReflectUtil.newInstance(RuleUtil.getRule().get(rule));
        return strategy.returnTableName("t");
    }

    @Test
    void strategyRunGivesItsConnectionsBack() {
        // ByDayStrategy names tables by day, so today's table is dropped first to make run create
        // it anew.
        String table = "slice_log_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        jdbc.execute("drop table if exists " + table);
        HikariPoolMXBean pool = ((HikariDataSource) dataSource).getHikariPoolMXBean();
        // Equal active counts before and after run mean run kept none of the connections it
        // borrowed.
        int active = pool.getActiveConnections();
        new ByDayStrategy().run("slice_log", table);
        assertThat(columns(table)).isEqualTo(columns("slice_log"));
        assertThat(pool.getActiveConnections()).isEqualTo(active);
    }

    @Test
    void tableWithoutTheAnnotationKeepsItsName() {
        // test_user has no @TableSlicing, so the handler returns the name unchanged.
        assertThat(new SlicingTableNameHandler().dynamicTableName("select * from test_user", "test_user")).isEqualTo("test_user");
    }
}
