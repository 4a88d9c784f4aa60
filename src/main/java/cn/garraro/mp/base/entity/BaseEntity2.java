/*
 * Abstract MyBatis-Plus active-record base whose string primary key is filled with a UUID on
 * insert and returned by pkVal for the record's own CRUD calls, with a JSON-based toString.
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

public abstract class BaseEntity2<T extends Model<T>> extends Model<T> {
    private static final long serialVersionUID = -7301009811393331698L;

    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    @BeanCopyIgnore
    protected String id;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Model reads this as the primary key for its own selectById, updateById and deleteById calls.
     */
    public Serializable pkVal() {
        return id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return 判断是否新对象
     */
    @JsonIgnore
    public boolean isNew() {
        // A null id means the record has not been inserted yet; once MyBatis-Plus assigns the UUID
        // this returns false.
        return this.id == null;
    }

    public TreeNode<String> buildTreeNode() {
        return null;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
