package cn.garraro.mp;

import cn.garraro.mp.slicingStrategy.Strategy;
import cn.garraro.mp.util.RuleUtil;
import cn.hutool.core.util.ReflectUtil;

import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.handler.TableNameHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table-name handler for DynamicTableNameInnerInterceptor: a table whose entity carries
 * {@link TableSlicing} with slicing true becomes the period table that its strategy names, created
 * like the base table when missing. While NoRollUtil is set on the thread, every table keeps its
 * name.
 */
public class SlicingTableNameHandler implements TableNameHandler {

    /**
     * One instance per strategy name.
     */
    private final Map<String, Strategy> strategies = new ConcurrentHashMap<>();

    @Override
    public String dynamicTableName(String sql, String tableName) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(tableName);
        TableSlicing slicing = tableInfo == null ? null : tableInfo.getEntityType().getAnnotation(TableSlicing.class);
        if (slicing == null || !slicing.slicing() || NoRollUtil.getInstance().get()) {
            return tableName;
        }
        Strategy strategy = strategies.computeIfAbsent(slicing.strategy(),
                name -> ReflectUtil.newInstance(RuleUtil.getRule().get(name)));
        String tableNameNew = strategy.returnTableName(slicing.value());
        strategy.run(slicing.value(), tableNameNew);
        return tableNameNew;
    }
}
