/*
 * Turns bound paging input into a MyBatis-Plus Page, applying the field defaults and adding one
 * order item per sort entry, in the order written.
 */
package cn.garraro.vo;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * 分页参数，可由请求参数绑定
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageParam {

    /**
     * 页码，为空或小于1时为1
     */
    private Integer pageNo;

    /**
     * 每页条数，为空或小于1时为10
     */
    private Integer pageSize;

    /**
     * 排序，逗号分隔的列名，列名前加 - 为降序，如 "-create_time,id"
     */
    private String sort;

    /**
     * Leaves sort null, so buildPage adds no ordering.
     */
    public PageParam(Integer pageNo, Integer pageSize) {
        this(pageNo, pageSize, null);
    }

    /**
     * 构建 MyBatis-Plus 分页对象
     */
    public <T> Page<T> buildPage() {
        // For example, pageNo 0 and pageSize null give page 1 with size 10.
        Page<T> page = new Page<>(pageNo == null || pageNo < 1 ? 1 : pageNo, pageSize == null || pageSize < 1 ? 10 : pageSize);
        if (StringUtils.isNotBlank(sort)) {
            // Each part is trimmed first, so "-create_time, id" gives desc(create_time) and then
            // asc(id); empty parts, like the middle of "a,,b", are skipped.
            for (String column : sort.split(",")) {
                column = column.trim();
                if (column.startsWith("-")) {
                    page.addOrder(OrderItem.desc(column.substring(1)));
                } else if (!column.isEmpty()) {
                    page.addOrder(OrderItem.asc(column));
                }
            }
        }
        return page;
    }
}
