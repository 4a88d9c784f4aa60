/*
 * Copies a MyBatis-Plus IPage into a response bean, mapping current to pageNo and size to
 * pageSize. Its only constructor takes a page.
 */
package cn.garraro.vo;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

/**
 * 分页返回对象
 */
@Data
public class PageResponse<T> {

    private List<T> records;

    /**
     * 总条数
     */
    private long total;

    private long pageNo;

    private long pageSize;

    /**
     * 总页数
     */
    private long pages;

    public PageResponse(IPage<T> page) {
        this.records = page.getRecords();
        this.total = page.getTotal();
        this.pageNo = page.getCurrent();
        this.pageSize = page.getSize();
        // pages is read from the page object, not recomputed from total and size.
        this.pages = page.getPages();
    }
}
