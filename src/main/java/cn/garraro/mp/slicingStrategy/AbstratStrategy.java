/*
 * Creates a sliced table on demand by copying a base table's structure, after first checking
 * whether the target name already exists. run asks tableExist, which consults a static name cache
 * and otherwise counts matching rows in INFORMATION_SCHEMA.TABLES, then calls createTable up to
 * five times until one succeeds. Both helpers borrow a pooled connection from a DataSource fetched
 * lazily from the Spring context and shared statically by all subclasses, closing it in finally.
 * Subclasses supply returnTableName.
 */
package cn.garraro.mp.slicingStrategy;

import cn.garraro.spring.SpringContextUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstratStrategy implements Strategy {
    private static final Logger log = LoggerFactory.getLogger(AbstratStrategy.class);
    /**
     * Static, so shared by every subclass; only true is ever stored and nothing removes entries,
     * so a name once found skips the database from then on.
     */
    private static ConcurrentHashMap<String, Boolean> cacheMap = new ConcurrentHashMap<>();
    protected static DataSource ds = null;
    protected Connection connection = null;

    public void getDs() {
        if (null == ds) {
            ds = SpringContextUtil.getBean(DataSource.class);
        }
    }

    @Override
    public void run(String tableNameBase, String tableNameNew) {

        try {
            boolean maketable = !tableExist(tableNameNew);
            int count = 0;
            // An existing table gives zero attempts; a create that keeps failing stops after five
            // tries, count running 0 to 4, with each failure only logged.
            while (maketable && count < 5) {
                maketable = !createTable(tableNameBase, tableNameNew);
                count++;
            }
        } catch (Exception e) {
            log.error("按切割表策略创建新表过程异常", e);
        }
    }

    /**
     * 测试表名是否存在
     */
    private boolean tableExist(String tableName) {
        Boolean cacheTableName = getCache(tableName);
        if (cacheTableName)
            return true;
        String sql = "select count(1) from `INFORMATION_SCHEMA`.`TABLES` where  `TABLE_NAME`= ?";
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Integer count = 0;
        try {
            con = getConnection();
            // A missing connection is read as a missing table, which makes run attempt creation.
            if (null == con)
                return false;
            stmt = con.prepareStatement(sql);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if (rs.next())
                count = rs.getInt(1);
        } catch (Exception e) {
            log.error(e.getMessage() + " " + sql, e);
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            if (con != null)
                try {
                    con.close();
                } catch (Exception ex) {
                }
        }
        // The lookup matches TABLE_NAME alone, so a table with this name in any schema counts.
        if (count == 0)
            return false;
        //表存在过就把表进行存缓存
        initCache(tableName);
        return true;
    }

    /**
     * 按基础表结构创建新表，失败返回 false，由 run 方法重试
     */
    private synchronized boolean createTable(String tableNameBase, String tableNameNew) {

        String sql = "create table " + tableNameNew + " like " + tableNameBase;
        Connection con = null;
        PreparedStatement stmt = null;


        try {
            con = getConnection();
            if (null == con)
                return false;
            stmt = con.prepareStatement(sql);
            stmt.executeUpdate();
        } catch (Exception e) {
            log.error(e.getMessage() + " ： " + sql, e);
            // Returning false here is what makes run try again.
            return false;
        } finally {
            if (stmt != null)
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            if (con != null)
                try {
                    con.close();
                } catch (Exception ex) {
                }
        }
        return true;
    }

    protected Connection getConnection() throws SQLException {
        if (null == ds) {
            getDs();
        }
        // A new connection from the pool on each call; the caller closes it to return it.
        return ds.getConnection();
    }


    private final Boolean getCache(String tableName) {
        if (cacheMap.containsKey(tableName)) {
            return cacheMap.get(tableName);
        }
        return false;
    }

    private final void initCache(String tableName) {
        cacheMap.put(tableName, true);
    }
}
