/*
 * Base for update requests: it holds the target key, and through the chainable from it keeps a
 * loaded entity in orgin for subclasses' doBuild.
 */
package cn.garraro.mp.base.request;

import cn.garraro.mp.base.entity.BaseEntity;

import java.io.Serializable;

import org.springframework.util.Assert;

/**
 * <h1>更新 Entity 请求对象</h1>
 */
public abstract class UpdateEntityRequest<PK extends Serializable, T extends BaseEntity<T>>
    extends BaseEntityRequest<T> {

  private PK id;

  protected T orgin;

  public PK getId() {
    return id;
  }

  public void setId(PK id) {
    this.id = id;

  }

  public UpdateEntityRequest<PK, T> from(T orgin) {
    this.orgin = orgin;
    return this;
  }

  @Override
  public void validate() {
    // build fails before doBuild whenever id is null.
    Assert.notNull(id, "主键不能为空");
  }
}
