/*
 * Abstract base for controllers that offers protected create, update, delete, lookup, count,
 * paging and aggregate helpers over an injected BaseService. Most helpers forward straight to the
 * service; overloads taking SFunction column references first turn them into column names through
 * ColumnUtil, and varargs overloads turn arrays into lists through ArrayUtils. doInsertOrUpdate
 * and doUpdate add their own checks: choosing insert or update from the entity's state and
 * rejecting updates without an id.
 */
package cn.garraro.mp.base.controller;

import cn.garraro.exception.EllaException;
import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.mp.base.request.CreateEntityRequest;
import cn.garraro.mp.base.request.UpdateEntityRequest;
import cn.garraro.mp.base.service.BaseService;
import cn.garraro.util.ArrayUtils;
import cn.garraro.util.ColumnUtil;
import cn.garraro.vo.PageParam;
import cn.garraro.vo.PageResponse;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseController<S extends BaseService<T>, T extends BaseEntity<T>> {

    /**
     * Injected by Spring as the service matching S; every helper depends on it, so a subclass only
     * works as a Spring bean.
     */
    @Autowired
    protected S baseService;
    
    /**
     * Inserts when isNew reports a new entity; otherwise looks up the primary key and inserts if
     * no row exists, else updates by id. Saves go through the entity's own insert and updateById,
     * not the service. An entity with id 5 whose row was deleted elsewhere is thus re-inserted
     * instead of updating nothing.
     */
    protected boolean doInsertOrUpdate(T entity) {
        if(entity.isNew()) {
            return entity.insert();
        } else {
            T doSelectById = doSelectById(entity.pkVal());
            if(doSelectById == null) {
                return entity.insert();
            }else {
                return entity.updateById();
            }
        }
    }
    protected int doDeleteById(Serializable id) {
        return baseService.deleteById(id);
    }

    protected int doDeleteByIds(List<Serializable> ids) {
        return baseService.deleteByIds(ids);
    }

    /**
     * The ids array is turned into a list and passed to the list overload.
     */
    protected int doDeleteByIds(Serializable... ids) {
        return doDeleteByIds(ArrayUtils.array2List(ids));
    }

    protected int doDeleteAll() {
        return baseService.deleteAll();
    }

    protected int doDeleteByCondition(Wrapper<T> queryWrapper) {
        return baseService.deleteByCondition(queryWrapper);
    }

    protected int doDeleteByColumns(String[] colums, Object[] values) {
        return baseService.deleteByColumns(colums, values);
    }

    /**
     * Column lambdas become names through ColumnUtil.getNames and then go, with the values, to the
     * same service call as the String[] overload.
     */
    protected int doDeleteByColumns(SFunction<T, String>[] colums, Object[] values) {
        return baseService.deleteByColumns(ColumnUtil.getNames(colums), values);
    }

    protected int doDeleteByOneColumn(SFunction<T, String> colum, Object value) {
        return baseService.deleteByOneColumn(ColumnUtil.getName(colum), value);
    }

    /**
     * Refuses entities that isNew reports as new, because an update needs an existing key; unlike
     * doInsertOrUpdate it never falls back to insert.
     */
    protected int doUpdate(T entity) {
        if (entity.isNew())
            throw new EllaException("id can not be null");
        return baseService.update(entity);
    }
    
    /**
     * Requires an id and an existing row, and throws instead of inserting when none is found. The
     * request is applied to the loaded entity through from.
     */
    protected int doUpdate(UpdateEntityRequest<?, T> request) {
        if (ObjectUtils.isEmpty(request.getId())) {
            throw new EllaException("id can not be null");
        }
        T orgin = this.doSelectById(request.getId());
        // isEmpty is also true for null, which is how a missing row shows up here.
        if (ObjectUtils.isEmpty(orgin)) {
            throw new EllaException("can not found by id");
        }
        return baseService.update(request.from(orgin).build());
    }

    protected boolean doCreate(T entity) {
        return baseService.create(entity);
    }
    
    /**
     * The entity is built from the request first and then passed to the service's create.
     */
    protected boolean doCreate(CreateEntityRequest<T> request) {
        return baseService.create(request.build());
    }

    protected boolean doCreateBatch(List<T> entity) {
        return baseService.insertBatch(entity);
    }

    /**
     * Returns a count from the service's insertBatch2, where doCreateBatch returns a boolean.
     */
    protected int doCreateBatch2(List<T> entity) {
        return baseService.insertBatch2(entity);
    }

    protected T doSelectById(Serializable id) {
        return baseService.selectById(id);
    }

    protected List<T> doSelectByIds(List<Long> ids) {
        return baseService.selectByIds(ids);
    }

    /**
     * The ids array is turned into a List<Long> and passed to the list overload.
     */
    protected List<T> doSelectByIds(Long... ids) {
        return doSelectByIds(ArrayUtils.array2List(ids));
    }

    protected List<T> doSelectAll() {
        return baseService.selectAll();
    }

    protected List<T> doSelectAll(Wrapper<T> queryWrapper) {
        return baseService.selectAll(queryWrapper);
    }

    protected List<T> doSelectListByOneColumn(SFunction<T, String> column, Object val) {
        return baseService.selectListByOneColumn(ColumnUtil.getName(column), val);
    }

    protected T doSelectOneByOneColumn(SFunction<T, String> column, Object val, boolean moreThan1GetFirst) {
        return baseService.selectOneByOneColumn(ColumnUtil.getName(column), val, moreThan1GetFirst);
    }

    /**
     * Defaults moreThan1GetFirst to true, so several matches give the first one.
     */
    protected T doSelectOneByOneColumn(SFunction<T, String> column, Object val) {
        return doSelectOneByOneColumn(column, val, true);
    }

    protected List<T> doSelectListByColumns(String[] column, Object[] val) {
        return baseService.selectListByColumns(column, val);
    }

    protected List<T> doSelectListByColumns(SFunction<T, String>[] column, Object[] val) {
        return baseService.selectListByColumns(ColumnUtil.getNames(column), val);
    }

    protected T doSelectOneByColumns(String[] column, Object[] val, boolean moreThan1GetFirst) {
        return baseService.selectOneByColumns(column, val, moreThan1GetFirst);
    }

    protected T doSelectOneByColumns(SFunction<T, String>[] column, Object[] val, boolean moreThan1GetFirst) {
        return baseService.selectOneByColumns(ColumnUtil.getNames(column), val, moreThan1GetFirst);
    }

    protected T doSelectOneByColumns(String[] column, Object[] val) {
        return doSelectOneByColumns(column, val, true);
    }

    /**
     * Converts lambdas to names itself and calls the String[] overload, again with the flag set to
     * true.
     */
    protected T doSelectOneByColumns(SFunction<T, String>[] column, Object[] val) {
        return doSelectOneByColumns(ColumnUtil.getNames(column), val, true);
    }

    protected List<T> doSelectListByColumnMap(Map<String, Object> map) {
        return baseService.selectListByColumnMap(map);
    }

    protected long doSelectCount(Wrapper<T> selectWrapper) {
        return baseService.selectCount(selectWrapper);
    }

    /**
     * An empty wrapper adds no condition, so every row is counted.
     */
    protected long doSelectCount() {
        return baseService.selectCount(Wrappers.emptyWrapper());
    }

    protected PageResponse<T> doSelectPageByCondition(PageParam page, QueryWrapper<T> selectWrapper) {
        return baseService.selectPageByCondition(page.buildPage(), selectWrapper);
    }

    protected PageResponse<T> doSelectPageByCondition(PageParam page) {
        return doSelectPageByCondition(page, Wrappers.emptyWrapper());
    }

    /**
     * Raw page number and size are wrapped in a PageParam first, so pageNo 2 and pageSize 10 go
     * through the same buildPage as the PageParam overload.
     */
    protected PageResponse<T> doSelectPageByCondition(Integer pageNo, Integer pageSize, Wrapper<T> selectWrapper) {
        return baseService.selectPageByCondition(new PageParam(pageNo, pageSize).buildPage(), selectWrapper);
    }

    protected PageResponse<T> doSelectPageByCondition(Integer pageNo, Integer pageSize) {
        return doSelectPageByCondition(pageNo, pageSize, Wrappers.emptyWrapper());
    }

    /**
     * The column lambda is turned into its name; as is passed on to the service unchanged.
     */
    protected Number doSumByColumnAs(QueryWrapper<T> selectWrapper, SFunction<T, String> column, String as) {
        return baseService.sumByColumnAs(selectWrapper, ColumnUtil.getName(column), as);
    }

    protected T doSelectMaxOne(SFunction<T, String> column) {
        return baseService.selectMaxOne(ColumnUtil.getName(column));
    }

    protected T doSelectMinOne(SFunction<T, String> column) {
        return baseService.selectMinOne(ColumnUtil.getName(column));
    }

    protected boolean exist(QueryWrapper<T> selectWrapper) {
        return baseService.exist(selectWrapper);
    }

}
