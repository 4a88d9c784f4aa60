/*
 * Entity for the book table, holding a title, an author and a creation time that the Create
 * request stamps when it builds a book.
 */
package demo;

import cn.garraro.mp.base.entity.BaseEntity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@TableName("book")
public class Book extends BaseEntity<Book> {

    private String title;

    private String author;

    @TableField("created_at")
    private Date createdAt;
}
