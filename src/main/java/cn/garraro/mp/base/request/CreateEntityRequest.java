package cn.garraro.mp.base.request;

import cn.garraro.mp.base.entity.BaseEntity;

/**
 * <h1>Entity 请求对象</h1>
 */
public abstract class CreateEntityRequest<T extends BaseEntity<T>> extends BaseEntityRequest<T> {

}
