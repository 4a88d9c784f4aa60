package cn.garraro.mp.base.request;

import cn.garraro.mp.base.entity.BaseEntity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

/**
 * <h1>查询 请求对象</h1>
 */
public abstract class QueryEntityRequest<T extends BaseEntity<T>> implements BaseRequest {

  /**
   * 构建查询
   *
   * @return QueryWrapper
   */
  protected abstract QueryWrapper<T> buildQueryWrapper();

  
}
