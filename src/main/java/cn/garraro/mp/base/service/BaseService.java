/*
 * Service contract on top of MyBatis-Plus IService for BaseEntity subclasses. It covers lookups by
 * id, by column/value pairs or by wrapper, plus counts, paging, sums, existence checks, batch
 * inserts, updates and deletes. Columns are passed as database column name strings, and paired
 * arrays are matched by index. BaseServiceImpl implements it on top of the mapper.
 */
package cn.garraro.mp.base.service;

import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.vo.PageResponse;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.IService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface BaseService<T extends BaseEntity<T>> extends IService<T> {

  T selectById(Serializable id);

  /**
   * Ids are typed Long here, while deleteByIds takes Serializable ids.
   */
  List<T> selectByIds(List<Long> ids);

  List<T> selectAll();

  List<T> selectListByOneColumn(String column, Object val);

  List<T> selectListByColumns(String[] column, Object[] val);

  /**
   * When more than one row matches, it returns the first if moreThan1GetFirst is true and throws
   * otherwise; it returns null when nothing matches.
   */
  T selectOneByColumns(String[] column, Object[] val, boolean moreThan1GetFirst);

  T selectOneByOneColumn(String column, Object val, boolean moreThan1GetFirst);

  T selectOneByOneColumn(SFunction<T, String> colum, Object val, boolean moreThan1GetFirst);

  List<T> selectListByColumnMap(Map<String, Object> columnMap);

  List<T> selectAll(Wrapper<T> queryWrapper);

  int update(T entity);

  boolean create(T entity);

  boolean insertBatch(List<T> entity);

  int insertBatch2(List<T> entity);

  // ---------------------------------------  delete  --------------------------------------------
  int deleteById(Serializable id);

  int deleteByIds(List<Serializable> ids);

  int deleteAll();

  int deleteByCondition(Wrapper<T> queryWrapper);

  int deleteByColumns(String[] colums, Object[] values);

  int deleteByOneColumn(String colum, Object value);

  // ---------------------------------------  update  --------------------------------------------
  int updateAll(T entity);

  int updateByCondition(T entity, Wrapper<T> updateWrapper);

  // ---------------------------------------  select  --------------------------------------------

  long selectCount(Wrapper<T> selectWrapper);

  PageResponse<T> selectPageByCondition(IPage<T> page, Wrapper<T> selectWrapper);

  /**
   * Sums column under alias as, which must name a field of the entity so the value can be read
   * back.
   */
  Number sumByColumnAs(QueryWrapper<T> selectWrapper, String column, String as);

  /**
   * 判断数据是否存在
   */
  boolean exist(QueryWrapper<T> selectWrapper);

  T selectMaxOne(String column);

  T selectMinOne(String column);

}
