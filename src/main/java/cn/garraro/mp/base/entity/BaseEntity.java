/*
 * Abstract MyBatis-Plus ActiveRecord base for entities: its String id is returned by pkVal, so
 * Model operations such as insert and updateById act on it. The id stays null until it is set or
 * until ASSIGN_ID generates one on insert.
 */
package cn.garraro.mp.base.entity;

import cn.garraro.annotation.BeanCopyIgnore;
import cn.hutool.core.lang.tree.TreeNode;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.extension.activerecord.Model;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * <h1>Mybatis Plus实体基类,自带Repository 能力</h1>
 */
public abstract class BaseEntity<T extends Model<T>> extends Model<T> {

  private static final long serialVersionUID = -7301009811393331698L;

  @TableId(value = "id", type = IdType.ASSIGN_ID)
  @BeanCopyIgnore
  protected String id;

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public Serializable pkVal() {
    return id;
  }

  public String getId() {
    return id;
  }

  @JsonIgnore
  public boolean isNew() {
    return id == null;
  }

  /**
   * 构建树状节点
   */
  public TreeNode<String> buildTreeNode() {
    return null;
  }

  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }
}
