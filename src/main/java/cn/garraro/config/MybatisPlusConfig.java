/*
 * Registers two MyBatis-Plus beans that change how mapper SQL is built and run. The injector adds
 * two statements to every mapper on top of the default ones. The interceptor chain optionally
 * renames tables, then paginates for MySQL, then flushes caches. The bean method reads the
 * split-table switch once, so changing it later has no effect on the chain.
 */
package cn.garraro.config;

import cn.garraro.mp.SlicingTableNameHandler;
import cn.garraro.mp.interceptor.CacheFlushInnerInterceptor;
import cn.garraro.mp.sqlInjector.DeleteAllMethod;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.extension.injector.methods.InsertBatchSomeColumn;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Mapper 的 deleteAll、mysqlInsertAllBatch 语句，以及分表、分页和缓存刷新拦截器
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public ISqlInjector sqlInjector() {
        return new DefaultSqlInjector() {
            @Override
            public List<AbstractMethod> getMethodList(Class<?> mapperClass, TableInfo tableInfo) {
                // Starting from the default list keeps the standard CRUD statements; the two
                // additions come after them.
                List<AbstractMethod> methods = super.getMethodList(mapperClass, tableInfo);
                methods.add(new DeleteAllMethod());
                // The predicate accepts every field, so each batch insert lists all of the
                // entity's columns.
                methods.add(new InsertBatchSomeColumn("mysqlInsertAllBatch", field -> true));
                return methods;
            }
        };
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor(EasyMybatisPlusProperties properties) {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // 分表须在分页之前
        if (Boolean.TRUE.equals(properties.getEnableSplitTable())) {
            DynamicTableNameInnerInterceptor dynamicTableName = new DynamicTableNameInnerInterceptor();
            dynamicTableName.setTableNameHandler(new SlicingTableNameHandler());
            interceptor.addInnerInterceptor(dynamicTableName);
        }
        // Inner interceptors run in the order they are added, so the table names are already
        // rewritten when pagination builds its count and limit SQL.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        // Added in every configuration, whether or not table splitting is on.
        interceptor.addInnerInterceptor(new CacheFlushInnerInterceptor());
        return interceptor;
    }
}
