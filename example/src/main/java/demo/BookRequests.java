/*
 * Turns client fields into a Book or a query condition. Create builds a fresh book. Update copies
 * onto orgin only the fields the client sent. Query filters by author only when one is given.
 * operationBy returns null in all three.
 */
package demo;

import cn.garraro.mp.base.request.CreateEntityRequest;
import cn.garraro.mp.base.request.QueryPageEntityRequest;
import cn.garraro.mp.base.request.UpdateEntityRequest;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * The example's request objects for books.
 */
public final class BookRequests {

    private BookRequests() {
    }

    @Data
    @EqualsAndHashCode(callSuper = false)
    public static class Create extends CreateEntityRequest<Book> {

        private String title;

        private String author;

        @Override
        public void validate() {
            // Only the title is checked; a null, empty or whitespace-only title fails with
            // IllegalArgumentException.
            Assert.hasText(title, "title is required");
        }

        @Override
        public Long operationBy() {
            return null;
        }

        @Override
        protected Book doBuild() {
            Book book = new Book();
            book.setTitle(title);
            book.setAuthor(author);
            // The creation time comes from the server clock when the book is built, never from the
            // client.
            book.setCreatedAt(new Date());
            return book;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Update extends UpdateEntityRequest<String, Book> {

        private String title;

        private String author;

        @Override
        public Long operationBy() {
            return null;
        }

        @Override
        protected Book doBuild() {
            // Null means the field was not sent, so this request cannot clear a field; an empty
            // string is still written.
            if (title != null) {
                orgin.setTitle(title);
            }
            if (author != null) {
                orgin.setAuthor(author);
            }
            return orgin;
        }
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Query extends QueryPageEntityRequest<Book> {

        private String author;

        @Override
        public void validate() {
        }

        @Override
        public Long operationBy() {
            return null;
        }

        @Override
        protected QueryWrapper<Book> buildQueryWrapper() {
            // A blank author adds no condition: null or "  " leaves the query unfiltered, while
            // "abc" adds author = 'abc'.
            return new QueryWrapper<Book>().eq(StringUtils.isNotBlank(author), "author", author);
        }
    }
}
