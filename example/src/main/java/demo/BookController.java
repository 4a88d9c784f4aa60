/*
 * Serves REST endpoints under /books. Each handler hands its request to a base-controller helper
 * and wraps the helper's return value in Result.success. The request objects do their own building
 * and querying, so the controller only routes them.
 */
package demo;

import cn.garraro.log.aop.LogRecord;
import cn.garraro.mp.base.controller.BaseController;
import cn.garraro.vo.PageResponse;
import cn.garraro.vo.Result;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/books")
public class BookController extends BaseController<BookService, Book> {

    @PostMapping
    public Result<Boolean> create(@RequestBody BookRequests.Create request) {
        return Result.success(doCreate(request));
    }

    @GetMapping("/{id}")
    public Result<Book> get(@PathVariable String id) {
        return Result.success(doSelectById(id));
    }

    @GetMapping
    public Result<PageResponse<Book>> page(BookRequests.Query request) {
        // The Query request supplies both the page parameters and the condition wrapper, so an
        // absent author still pages over every book.
        return Result.success(doSelectPageByCondition(request.buildPageParam(), request.getQueryWrapper()));
    }

    @PutMapping("/{id}")
    public Result<Integer> update(@PathVariable String id, @RequestBody BookRequests.Update request) {
        // The path id replaces any id bound from the body, so an update always targets the record
        // named in the URL.
        request.setId(id);
        return Result.success(doUpdate(request));
    }

    /**
     * The SpEL expression reads the id parameter by its name, so renaming that parameter breaks
     * the log text.
     */
    @LogRecord(content = "'delete book ' + #id")
    @DeleteMapping("/{id}")
    public Result<Integer> delete(@PathVariable String id) {
        return Result.success(doDeleteById(id));
    }
}
