/*
 * Query request that carries paging fields inherited from PageParam and lets subclasses supply
 * filter conditions. Callers take the conditions from getQueryWrapper and the paging from
 * buildPageParam.
 */
package cn.garraro.mp.base.request;

import cn.garraro.mp.base.entity.BaseEntity;
import cn.garraro.vo.PageParam;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

/**
 * <h1>查询 请求对象</h1>
 */
public abstract class QueryPageEntityRequest<T extends BaseEntity<T>> extends PageParam implements BaseRequest {

  /**
   * 构建查询条件
   *
   * @return QueryWrapper
   */
  protected abstract QueryWrapper<T> buildQueryWrapper();
  
  
  /**
   * 构建分页参数
   */
  public PageParam buildPageParam() {
    // Copies the values into a fresh plain PageParam, detached from this request.
    return new PageParam(super.getPageNo(), super.getPageSize(), super.getSort());
  }

  /**
   * 构建查询条件
   *
   * @return QueryWrapper
   */
  public QueryWrapper<T> getQueryWrapper() {
    return buildQueryWrapper();
  }
}
