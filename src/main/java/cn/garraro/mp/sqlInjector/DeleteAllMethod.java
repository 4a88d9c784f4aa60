/*
 * Adds a deleteAll method to mappers, mapped to an unconditional delete of every row in the
 * entity's table.
 */
package cn.garraro.mp.sqlInjector;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

public class DeleteAllMethod extends AbstractMethod {

    private static final long serialVersionUID = 475460778119978768L;

    @Override
    public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
        // No where clause is appended, so each call empties the whole table named by the table
        // metadata.
        String myDefineSql = "delete from " + tableInfo.getTableName();
        String methodName = "deleteAll";
        SqlSource sqlSource = languageDriver.createSqlSource(configuration, myDefineSql, modelClass);
        // The statement is registered under the fixed name deleteAll, so the mapper interface
        // method must carry that name.
        return this.addDeleteMappedStatement(mapperClass, methodName, sqlSource);
    }
}
