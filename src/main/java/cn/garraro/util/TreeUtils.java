/*
 * Turns a list of objects into Hutool trees. Each element's no-argument buildTreeNode method is
 * called by reflection, the TreeNode values it returns are collected, and TreeUtil builds the
 * trees under the given top id.
 */
package cn.garraro.util;

import cn.garraro.exception.EllaException;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNode;
import cn.hutool.core.lang.tree.TreeUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.json.JSONObject;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class TreeUtils {

    private static final String BUILDTREENODE = "buildTreeNode";

    public static <T, M> List<Tree<M>> build(List<T> data, Class<T> clazz, M topId) {
        if (ArrayUtils.isEmpty(data)) {
            // Null or empty input is rejected with an exception rather than returning an empty
            // list.
            throw new EllaException("list is empty");
        }
        Method method = ReflectUtil.getMethod(clazz, BUILDTREENODE);
        if (method == null) {
            throw new EllaException("没有树形结构转换器,请在【" + clazz + "】中添加！");
        }
        List<TreeNode<M>> list = Lists.newArrayList();
        for (T t : data) {
            try {
                Object invoke = method.invoke(t);
                if (invoke == null) {
                    throw new EllaException(clazz + "中树形结构转换器未定义！");
                } else if (invoke instanceof TreeNode) {
                    // The node is copied through a JSONObject into a new TreeNode; results of any
                    // other type are skipped without error.
                    TreeNode<M> d = new JSONObject(invoke).toBean(TreeNode.class);
                    list.add(d);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // Reflection failures are wrapped in EllaException, including an exception thrown
                // inside buildTreeNode.
                throw new EllaException(e);
            }
        }
        if (ArrayUtils.isNotEmpty(list)) {
            return TreeUtil.build(list, topId);
        }
        // Reached when no element returned a TreeNode.
        return Lists.newArrayList();
    }
}
