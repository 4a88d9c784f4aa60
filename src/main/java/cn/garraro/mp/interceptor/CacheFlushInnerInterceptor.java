/*
 * Flushes cached entries whenever MyBatis-Plus is about to prepare an insert, update or delete
 * statement. The mapper's simple name is cut from the mapped statement id and passed with this
 * interceptor's class name to CacheUtils, which removes keys matching it; select statements pass
 * through untouched.
 */
package cn.garraro.mp.interceptor;

import cn.garraro.cache.CacheUtils;
import cn.hutool.core.util.ArrayUtil;

import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.plugins.inner.InnerInterceptor;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;

public class CacheFlushInnerInterceptor implements InnerInterceptor {

    @Override
    public void beforePrepare(StatementHandler sh, Connection connection, Integer transactionTimeout) {
        PluginUtils.MPStatementHandler mpSh = PluginUtils.mpStatementHandler(sh);
        MappedStatement ms = mpSh.mappedStatement();
        SqlCommandType sct = ms.getSqlCommandType();

        String id = ms.getId();
        String[] split = id.split("\\.");
        // For an id such as a.b.UserMapper.updateById the split yields UserMapper, the
        // second-to-last segment, so all methods of one mapper share a flush key.
        String mapper = ArrayUtil.get(split, split.length - 2);

        if (sct == SqlCommandType.UPDATE || sct == SqlCommandType.DELETE || sct == SqlCommandType.INSERT) {
            // Runs before the SQL is prepared, so the eviction happens even if the write later
            // fails.
            CacheUtils.removeAllByKeyLike(mapper, this.getClass().getName());
        }
    }
}
