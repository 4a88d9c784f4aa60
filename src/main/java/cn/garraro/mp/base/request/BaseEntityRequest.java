/*
 * Turns a request into an entity and saves it. build always runs validate before the subclass's
 * doBuild, and each save method goes through build, so an invalid request fails before any
 * database write.
 */
package cn.garraro.mp.base.request;

import cn.garraro.mp.base.entity.BaseEntity;

/**
 * <h1>Entity 请求对象</h1>
 */
public abstract class BaseEntityRequest<T extends BaseEntity<T>> implements BaseRequest {

  /**
   * 构建Entity
   *
   * @return BaseEntity
   */
  public final T build() {
    validate();
    return doBuild();
  }

  /**
   * 创建
   */
  public boolean insert() {
    return build().insert();
  }

  /**
   * 创建
   */
  public String insertReturnId() {
    // The id is read after insert so that an id generated by ASSIGN_ID is returned.
    T entity = build();
    entity.insert();
    return entity.getId();
  }

  /**
   * 更新
   */
  public boolean update() {
    return build().updateById();
  }

  /**
   * 保存或修改
   */
  public boolean save() {
    return build().insertOrUpdate();
  }

  /**
   * @return entity
   */
  protected abstract T doBuild();
}
