/*
 * Generic MyBatis-Plus service built on the injected baseMapper field. It turns arguments into
 * QueryWrapper conditions or column-to-value maps, while create uses the entity's ActiveRecord
 * insert. The single-row selects call the list selects and then apply the at-most-one rule. The
 * SFunction overload first turns a getter reference into a column name. Paired column and value
 * arrays of unequal length throw EllaException.
 */
package cn.garraro.mp.base.service;

import cn.garraro.exception.EllaException;
import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.mp.base.mapper.Mapper;
import cn.garraro.util.ArrayUtils;
import cn.garraro.util.ColumnUtil;
import cn.garraro.vo.PageResponse;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * <h1>Service 基类 </h1>
 */
public abstract class BaseServiceImpl<M extends Mapper<T>, T extends BaseEntity<T>> extends ServiceImpl<M, T>
        implements BaseService<T> {
    @Autowired
    protected M baseMapper;

    public T selectById(Serializable id) {
        // Null or an empty value, such as an empty string, returns null without querying.
        if (ObjectUtils.isEmpty(id)) {
            return null;
        }
        return baseMapper.selectById(id);
    }

    @SuppressWarnings("unchecked")
    public Number sumByColumnAs(QueryWrapper<T> selectWrapper, String column, String as) {
        if (selectWrapper == null) {
            selectWrapper = new QueryWrapper<T>();
        }
        // select replaces the column list, so the single row holds the sum under the alias; for
        // example, column amount with as total gives SELECT SUM(amount) AS total.
        selectWrapper.select("SUM(" + column + ") AS " + as);
        T t = this.getOne(selectWrapper);

        if (t == null) {
            return 0;
        }

        // the summed value is read back from the entity field named by the alias
        try {
            // getDeclaredField searches only the entity's own class, not its superclasses. A
            // missing field or a non-Number value is logged and 0 is returned.
            Field field = t.getClass().getDeclaredField(as);
            field.setAccessible(true);
            return (Number) field.get(t);
        } catch (Exception e) {
            log.error("doSumByColumnAs error", e);
        }
        return 0;
    }

    public T selectMaxOne(String column) {
        // Sorting descending with limit 1 returns the row with the largest value in column, or
        // null when the table is empty.
        return baseMapper.selectOne(new QueryWrapper<T>().orderByDesc(column).last("limit 1"));
    }

    public T selectMinOne(String column) {
        // Ascending order here gives the smallest value instead.
        return baseMapper.selectOne(new QueryWrapper<T>().orderByAsc(column).last("limit 1"));
    }

    @Override
    public T selectOneByOneColumn(SFunction<T, String> colum, Object val, boolean moreThan1GetFirst) {
        return selectOneByOneColumn(ColumnUtil.getName(colum), val, moreThan1GetFirst);
    }

    public List<T> selectAll(Wrapper<T> queryWrapper) {
        return baseMapper.selectList(queryWrapper);
    }

    public int update(T entity) {
        Assert.notNull(entity, "entity is null");
        return baseMapper.updateById(entity);
    }


    public boolean create(T entity) {
        Assert.notNull(entity, "entity is null");
        // With ASSIGN_ID, a null id is generated and set on the entity during this insert.
        return entity.insert();
    }

    public int deleteById(Serializable id) {
        Assert.notNull(id, "id is null");
        return baseMapper.deleteById(id);
    }

    public int deleteAll() {
        return baseMapper.deleteAll();
    }

    public int deleteByCondition(Wrapper<T> queryWrapper) {
        return baseMapper.delete(queryWrapper);
    }

    public int deleteByColumns(String[] colums, Object[] values) {
        if (colums.length != values.length) {
            throw new EllaException("column length and val length not equal");
        }
        Map<String, Object> map = Maps.newHashMap();
        // Each column becomes one equality condition; a repeated column keeps only its last value,
        // because the map overwrites.
        for (int i = 0; i < colums.length; i++) {
            map.put(colums[i], values[i]);
        }

        return baseMapper.deleteByMap(map);
    }

    public int deleteByOneColumn(String colum, Object value) {
        Assert.notNull(colum, "colum is null");
        Assert.notNull(value, "value is null");

        Map<String, Object> map = Maps.newHashMap();
        map.put(colum, value);

        return baseMapper.deleteByMap(map);
    }

    public int updateAll(T entity) {
        Assert.notNull(entity, "entity is null");
        return baseMapper.updateById(entity);
    }

    public int updateByCondition(T entity, Wrapper<T> updateWrapper) {
        Assert.notNull(entity, "entity is null");
        // entity supplies the SET values and updateWrapper the WHERE conditions.
        return baseMapper.update(entity, updateWrapper);
    }

    public PageResponse<T> selectPageByCondition(IPage<T> page, Wrapper<T> selectWrapper) {
        // selectPage fills the page with rows and totals, and PageResponse wraps the result for
        // callers.
        IPage<T> res = baseMapper.selectPage(page, selectWrapper);
        return new PageResponse<>(res);
    }

    public List<T> selectByIds(List<Long> ids) {
        // Returns a new empty list without querying when ids is empty.
        if (ArrayUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        return baseMapper.selectBatchIds(ids);
    }

    public int deleteByIds(List<Serializable> ids) {
        Assert.notNull(ids, "ids is null");
        return baseMapper.deleteBatchIds(ids);
    }

    public long selectCount(Wrapper<T> selectWrapper) {
        if (selectWrapper == null) {
            // A null wrapper becomes an empty one, so the whole table is counted.
            selectWrapper = Wrappers.emptyWrapper();
        }
        return baseMapper.selectCount(selectWrapper);
    }

    public List<T> selectAll() {
        return baseMapper.selectList(Wrappers.emptyWrapper());
    }

    public List<T> selectListByOneColumn(String column, Object val) {
        return baseMapper.selectList(new QueryWrapper<T>().eq(column, val));
    }

    public List<T> selectListByColumns(String[] column, Object[] val) {
        if (column.length != val.length) {
            throw new EllaException("column length and val length not equal");
        }
        QueryWrapper<T> query = new QueryWrapper<T>();

        // Conditions are ANDed together. Empty arrays add none and select every row, and a
        // repeated column must equal both values.
        for (int i = 0; i < column.length; i++) {
            query.eq(column[i], val[i]);
        }

        return baseMapper.selectList(query);
    }

    public T selectOneByColumns(String[] column, Object[] val, boolean getFirst) {

        // Example: three matching rows throw EllaException when getFirst is false. When it is
        // true, the first list element is returned, in whatever order the database produced.
        List<T> list = selectListByColumns(column, val);
        if (ArrayUtils.isNotEmpty(list)) {
            if (list.size() > 1 && getFirst == false) {
                throw new EllaException("selectOneByOneColumn get more than 1 result");
            }
            return list.get(0);
        }
        return null;
    }

    public T selectOneByOneColumn(String column, Object val, boolean getFirst) {
        // Same at-most-one rule as selectOneByColumns, applied to a single column.
        List<T> list = selectListByOneColumn(column, val);
        if (ArrayUtils.isNotEmpty(list)) {
            if (list.size() > 1 && getFirst == false) {
                throw new EllaException("selectOneByOneColumn get more than 1 result");
            }
            return list.get(0);
        }
        return null;
    }

    public List<T> selectListByColumnMap(Map<String, Object> map) {
        // allEq adds one ANDed equality per map entry, and a null value becomes an IS NULL
        // condition.
        QueryWrapper<T> allEq = new QueryWrapper<T>().allEq(map);
        return baseMapper.selectList(allEq);
    }

    @Override
    public boolean insertBatch(List<T> entity) {
        return super.saveBatch(entity);
    }

    @Override
    public int insertBatch2(List<T> entity) {
        // Sends the whole list to the single mysqlInsertAllBatch statement and returns its count.
        return baseMapper.mysqlInsertAllBatch(entity);
    }

    @Override
    public boolean exist(QueryWrapper<T> selectWrapper) {
        // last("limit 1") is written into the caller's wrapper, replacing any earlier last clause,
        // so the wrapper stays changed after the call. A null wrapper throws NullPointerException
        // here.
        return baseMapper.selectOne(selectWrapper.last("limit 1")) != null;
    }
}
