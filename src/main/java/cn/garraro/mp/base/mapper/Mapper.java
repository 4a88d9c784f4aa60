/*
 * Extends BaseMapper with two custom statements: a whole-table delete, and a batch insert whose
 * list binds as parameter list.
 */
package cn.garraro.mp.base.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface Mapper<T> extends BaseMapper<T> {

  /**
   * 删除表中的所有数据
   */
  int deleteAll();

  /**
   * mysql批量插入
   *
   * @param list 数据
   * @return count
   */
  int mysqlInsertAllBatch(@Param("list") List<T> list);

}
